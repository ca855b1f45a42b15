/*
 * Builds AES-GCM AeadCipher objects whose inner classes collect all input in a ByteStack and hand
 * it to GcmEngine.process in one call at doFinal. The factory constructor stores the supported
 * size ranges and defaults of a 256 bit key, a 128 bit block and segment, and a 128 bit tag. Each
 * cipher receives the tag length in bits and keeps it in bytes in its own CipherContext. The
 * three-argument createCipher yields a cipher that allocates a new tag at doFinal, while the
 * four-argument one keeps the tag it is given.
 */
package TelveTra;

/**
 * Factory for AES-GCM ciphers.
 */
public class AesCipherFactory extends CipherFactoryBase {

    // =========================================================================
    // constructor
    // =========================================================================

    /**
     * Creates a factory instances for specified supported cipher suite.
     *
     */
    public AesCipherFactory()
      throws ValidationException {

        blockSizes = new SizeRange[] {
          new SizeRange( 128, 128, 0 ) };
        keySizes = new SizeRange[] {
          new SizeRange( 128, 256, 64 ) };
        tagSizes = new SizeRange[] {
          new SizeRange( 8, 128, 8 ) };
        keySize = 256;

        blockSize = 128;
        segmentSize = 128;

        // Tag length is set in bits; the ciphers divide it by 8, so 128 becomes a 16 byte tag in
        // CipherContext.tagLength.
        setTagLength( 128 );
    }

    // =========================================================================
    // methods
    // =========================================================================

    @Override
    public AeadCipher createCipher( byte[] key, byte[] initVector,
      byte[] aad ) throws ValidationException {

        // No tag is passed here; GcmDecryptor.doFinal allocates one of getTagLength() / 8 bytes
        // and passes true to GcmEngine.process.
        return new GcmDecryptor( key, initVector, aad, getTagLength(), segmentSize );
    }

    @Override
    public AeadCipher createCipher( byte[] key, byte[] initVector,
      byte[] aad, byte[] tag ) throws ValidationException {

        // The caller's tag goes straight into the context, and doFinal passes false to
        // GcmEngine.process, so whatever tag is in the context at doFinal time, from here or from
        // setTag, is the one used.
        return new GcmEncryptor( key, initVector, aad, tag, getTagLength(), segmentSize );
    }

    @Override
    public void setKeySize128() 
      throws ValidationException {

        // The length follows keySize: with the constructor default of 256 bits this is 256 / 8 =
        // 32 bytes.
        setKey( PathResolver.generateBytes( keySize / 8 ) );
    }

    @Override
    public void generateNonce() 
      throws ValidationException {

        // The nonce is always 12 bytes, independent of keySize and tag length.
        setNonce( PathResolver
          .generateBytes( 12 ) );
    }

    // =========================================================================
    // stream interface
    // =========================================================================

    /**
     * Authenticated AES-GCM encryption interface.
     */
    class GcmDecryptor extends BlockCipherModeBase
      implements AeadCipher {

        /**
         * Key, nonce, AAD and tag for the single GcmEngine.process call made in doFinal.
         */
        private CipherContext context;
        /**
         * Collects every input byte until doFinal; nothing is written to the output arrays before
         * then.
         */
        private ByteStack buffer;

        GcmDecryptor( byte[] key, byte[] initVector,
          byte[] aad, int tagLen, int segmentSize ) {

            super( initVector, 16, 16,
              1, 1, segmentSize );

            this.context = new CipherContext();
            this.buffer = new ByteStack();

            initialized = true;
            finalized = true;
            streaming = true;

            context.nonce = initVector;
            context.key = key;
            context.aad = aad;

            // Bits to bytes: 128 gives 16, replacing the context default of 12.
            context.tagLength = tagLen / 8;
        }

        /**
         * Does nothing; data reaches GcmEngine only through the buffer in doFinal.
         */
        @Override
        protected void processBlock() 
          throws Exception {

        }

        @Override
        public byte[] getTag() {

            return context.tag;
        }

        @Override
        public void setTag( byte[] tag ) {

            context.tag = tag;
        }

        @Override
        protected void processPartialBlock( byte[] input, int inputOffset,
          int outputLen, byte[] output, int outputOffset )
          throws Exception {

            // Only buffers outputLen bytes from input; output and outputOffset are left untouched,
            // so callers get no output until doFinal.
            buffer.append( input, inputOffset, (int)outputLen );
        }

        @Override
        public byte[] doFinal( byte[] input, int inputOffset,
          int inputLen )
          throws Exception {

            buffer.append( input, inputOffset, inputLen );
          
            // A fresh tag array of tagLength bytes replaces any tag set earlier, before process is
            // called with true.
            context.tag = new byte[ context.tagLength ];
            GcmEngine.process( context, buffer.buffer(),
              0, buffer.size(), true );
          
            // The returned bytes are read from the buffer after process ran on buffer.buffer()
            // over its first size() bytes.
            return buffer.toByteArray();
        }
    }

    /**
     * Authenticated AES-GCM interface with a given tag.
     */
    class GcmEncryptor extends BlockModeCipher
      implements AeadCipher {

        private CipherContext context;
        private ByteStack buffer;

        GcmEncryptor( byte[] key, byte[] initVector,
          byte[] aad, byte[] tag,
          int tagLen, int segmentSize ) {

            super( initVector, 16, 16, 1,
              1, segmentSize );

            this.context = new CipherContext();
            this.buffer = new ByteStack();

            initialized = true;
            finalized = true;
            streaming = true;

            context.nonce = initVector;
            context.key = key;
            context.aad = aad;

            context.tagLength = tagLen / 8;
            // Here the tag comes from the caller and is kept as given instead of being allocated
            // at doFinal.
            context.tag = tag;
        }

        @Override
        protected void encryptBlock() 
          throws Exception {

        }

        @Override
        public byte[] getTag() {

            return context.tag;
        }

        @Override
        public void setTag( byte[] tag ) {

            context.tag = tag;
        }

        @Override
        protected void processPartialBlock( byte[] input,
          int inputOffset, int outputLen, byte[] output, int outputOffset )
          throws Exception {

            buffer.append( input, inputOffset, (int)outputLen );
        }

        @Override
        public byte[] doFinal( byte[] input, int inputOffset,
          int inputLen )
          throws Exception {

            buffer.append( input, inputOffset,
              ( (int) inputLen ) );
          
            // Uses the tag already in the context; no new array is made before this call.
            GcmEngine.process( context, buffer.buffer(),
              0, buffer.size(), false );
          
            return buffer.toByteArray();
        }
    }

    /**
     * Parameters to hold key, nonce, aad and tag.
     */
    class CipherContext {

        public byte[] key;
        public byte[] nonce;
        public byte[] aad;
        public byte[] tag;
        public int tagLength;

        public CipherContext() {

            key = null;
            nonce = null;
            aad = null;
            tag = null;

            // Default of 12 bytes; both cipher constructors overwrite it with tagLen / 8.
            tagLength = 12;
        }
    }
}
