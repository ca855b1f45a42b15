/*
 * Builds authenticated encrypters and decrypters that hand all cipher work to GcmEngine. The
 * constructor sets default sizes and a tag length of 96, and the factory methods pass these on.
 * Each encrypter or decrypter owns a fresh GcmState, which GcmEngine.init fills and
 * GcmEngine.process and GcmEngine.finish advance. Input goes through processPartialBlock into
 * GcmEngine.process, and doFinal copies the last bytes, lets GcmEngine.finish complete them and
 * produces the tag. Decryption needs its expected tag before doFinal, from the constructor, reinit
 * or setTag.
 */
package TelveTra;

	public class AesGcmCipher extends CipherSpec {	

		public AesGcmCipher() throws ValidationException {
			blockSizes = new SizeRange[] {new SizeRange(128,128,0)};
			keySizes = new SizeRange[] {new SizeRange(128,256,64)};		
			tagSizes = new SizeRange[] {new SizeRange(8,128,8)};
			// keySize drives generateKey, so 256 bits gives 32 random bytes; macSize works out to
			// 128.
			keySize = 256;
			blockSize = 128;
			macSize = 16 * 8;
			setTagLength(96);
		}

		@Override
		public AeadCipher createDecrypter(byte[] key, byte[] iv, byte[] aad, byte[] tag)
				throws ValidationException {
			// getTagLength() fills the constructor's blockSize parameter, which is what reaches
			// GcmEngine.init, while macSize fills tagSize, which goes to the superclass.
			return new GcmDecrypter(key,iv,aad,tag,getTagLength(),this.macSize);
		}

		@Override
		public AeadCipher createEncrypter(byte[] key, byte[] iv, byte[] aad)
				throws ValidationException {
			return new GcmEncrypter(key, iv, aad, getTagLength(),this.macSize);
		}

		@Override
		public void generateKey() throws ValidationException {
			setKey(PathResolver.generateBytes(keySize/8));		
		}

		@Override
		public void generateIv() throws ValidationException {
			// The nonce is 12 bytes here, the same as GcmState's default ivLength.
			setIv(PathResolver.generateBytes(12));		
		}

		/**
		 * Working state shared between one cipher object and GcmEngine's static init, process and
		 * finish calls; each encrypter or decrypter has its own instance, so their progress never
		 * mixes.
		 */
		class GcmState {
			public boolean ready = false;

			public byte[] tag = null;

			/**
			 * Also sizes the tag buffer in both doFinal methods, so tags produced and checked here
			 * are ivLength bytes long.
			 */
			public int ivLength = 12;

			public int[] hashKeyWords = null;
			public int[] hashTable = null;

			public int blockIndex = 0;
			public byte[] lastBlock = null;

			public byte[] hashKey = new byte[16];

			public ByteStack cipher = null;

			public byte[] workspace = new byte[24];

			public byte[] counter = new byte[16];
			public byte[] initialCounter = new byte[16];

			public byte[] aad = null;

			public byte[] input = null;
			public byte[] output = null;

			public byte[] nonce = null;
			public byte[] keyStream = new byte[16];
			public int bufferedCount = 0;

			public long aadBits = 0;
			public long dataBits = 0;
		}   

		class GcmEncrypter extends BlockCipherModeBase implements AeadCipher {
			private final GcmState state = new GcmState();
			private final byte[] key;

			GcmEncrypter(byte[] key, byte[] nonce, byte[] aad, int blockSize, int tagSize) {
				super(nonce, 16, 16, 1, 1, tagSize);
				this.finalized = true;
				this.streaming = true;
				this.initialized = true;
				// The key is kept so reinit can restart the same GcmState with a new nonce and
				// associated data.
				this.key = key;
				GcmEngine.init(this.state, true, key, nonce, aad,blockSize);
			}

			@Override
			public void reinit( byte[] iv,
					byte[] adata,
					int tLen) throws ValidationException {
				GcmEngine.init(this.state, true, key, iv, adata,tLen);
			}

			@Override
			protected void processBlock() throws Exception {
				// all work is done in processPartialBlock and doFinal
			}

			@Override
			protected void processPartialBlock(byte[] in, int inOff, int length, byte[] out, int outOff) throws Exception {
				GcmEngine.process(this.state, in, inOff, length, out, outOff);
			}

			@Override
			public byte[] doFinal(byte[] in, int inOff, int length) throws Exception {
				byte[] out = new byte[length];
				// The tag buffer is allocated before finish so GcmEngine.finish can write into it;
				// getTag returns it afterwards.
				state.tag = new byte[state.ivLength];

				// Only this copy is handed to GcmEngine.finish, so the caller's array is never
				// passed on.
				System.arraycopy(in,inOff,out,0,length);
				GcmEngine.finish(this.state,out, this.state.tag);
				return out;
			}

			@Override
			public byte[] getTag() {
				return this.state.tag;
			}

			@Override
			public void setTag(byte[] tag) {
				// the tag is computed in doFinal
			}

		}

		class GcmDecrypter extends BlockCipherModeBase implements AeadCipher {
			private final GcmState state = new GcmState();
			private final byte[] key;

			GcmDecrypter(byte[] key, byte[] nonce, byte[] adata, byte[] tag, int blockSize,
					int tagSize) {
				super(nonce, 16,16,1,1, tagSize);
				this.finalized = true;
				this.streaming = true;
				this.initialized = true;
				this.key = key;
				// The expected tag is stored before init so it is in the state when doFinal
				// compares.
				this.state.tag = tag;
				GcmEngine.init(this.state, false, key, nonce, adata,blockSize);
			}

			@Override
			public void reinit(byte[] iv,
					byte[] adata,
					byte[] tag,
					int tLen) throws ValidationException {
				this.state.tag = tag;
				GcmEngine.init(this.state, false, key, iv, adata,tLen);
			}

			@Override
			protected void processBlock() throws Exception {
				// all work is done in processPartialBlock and doFinal
			}

			@Override
			protected void processPartialBlock(byte[] in, int inOff, int length, byte[] out, int outOff) throws Exception {
				GcmEngine.process(this.state, in, inOff, length, out, outOff);
			}

			@Override
			public byte[] doFinal(
					byte[] in, int inOff, int length) throws Exception {
				// An empty expected tag is rejected with a plain error unless ivLength is 0; a tag
				// whose length differs from ivLength fails like a wrong tag, with code 2001.
				if (this.state.tag.length <= 0 && this.state.ivLength!=0)
					throw new CipherException("Tag must be specified.");

				if (this.state.ivLength != this.state.tag.length) 
					throw new CipherException(2001,"Failed to decrypt: invalid cipher/tag.");

				byte[] out = new byte[length];

				byte out_tag[] = new byte[this.state.ivLength];
				System.arraycopy(in,inOff,out,0,length);
				// The computed tag goes into a local buffer so the stored expected tag stays
				// intact for the check.
				GcmEngine.finish(this.state, out, out_tag);

				// Compares byte by byte; the first differing byte throws code 2001 and no
				// plaintext is returned.
				for (int i=0;i<this.state.ivLength;i++) {
					if (out_tag[i]!=this.state.tag[i])
						throw new CipherException(2001,"Failed to decrypt: invalid cipher/tag.");
				}

				return out;
			}

			@Override
			public byte[] getTag() {
				return this.state.tag;
			}

			/**
			 * Set the expected tag
			 * @param tag
			 */
			@Override
			public void setTag(byte[] tag) {
				this.state.tag = tag;
			}
		}
	}
