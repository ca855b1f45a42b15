/*
 * Sets up an authenticated cipher that builds its key schedule with AesCipher.expandKey and runs
 * data and tags through GcmCore. The algorithm object holds the size settings and creates one
 * encryptor or decryptor per message. Each of those expands rawKey into a CryptoState when it is
 * built. Each cryptBlock call then restarts GcmCore with the stored key and nonce, unless the
 * state's length field holds 2, before processing the data. The encryptor computes a tag
 * afterwards and keeps it for getTag. The decryptor computes the tag afterwards and compares it
 * byte by byte with the supplied tag.
 */
package TelveTra;

public class AesGcmCipher2 extends CipherAlgorithm {
    public AesGcmCipher2() throws ValidationException {
        legalBlockSizes = new SizeRange[]{new SizeRange(128, 128, 0)};
        legalKeySizes = new SizeRange[]{new SizeRange(128, 256, 8)};
        // Tag lengths are described in bits; the default set below is 96 bits, which becomes 12
        // tag bytes in the inner classes.
        legalTagSizes = new SizeRange[]{new SizeRange(96, 128, 8)};
        keySize = 256;
        blockSize = 128;
        feedbackSize = 128;
        // The tag size is the one default set through a method, and any ValidationException it
        // raises escapes the constructor.
        setTagSize(96);
    }

    @Override
    public void generateKey() throws ValidationException {
        // keySize is in bits, so the default 256 gives 256 / 8 = 32 random key bytes.
        byte[] key = PathResolver.generateBytes(keySize / 8);
        setKey(key);
    }

    @Override
    public void generateIV() throws ValidationException {
        // The IV is always 12 bytes, whatever the key or tag size.
        byte[] iv = PathResolver.generateBytes(12);
        setIV(iv);
    }

    @Override
    public AuthenticatedCipher createEncryptor(byte[] rawKey, byte[] key, byte[] iv) throws ValidationException {
        // The tag size is read now, so later changes to it do not reach an encryptor already
        // created; feedbackSize (128) is passed as the tagLen argument.
        return new GcmEncryptor(rawKey, key, iv, getTagSize(), feedbackSize);
    }

    @Override
    public AuthenticatedCipher createDecryptor(byte[] rawKey, byte[] key, byte[] iv, byte[] tag) throws ValidationException {
        return new GcmDecryptor(rawKey, key, iv, tag, getTagSize(), feedbackSize);
    }

    /**
     * Decrypts a whole message in one doFinal call and checks its tag; reinitWithTag swaps key,
     * nonce and tag without rebuilding the key schedule.
     */
    class GcmDecryptor extends BlockModeCipher implements AuthenticatedCipher {
        private CryptoState gcmState = new CryptoState();

        private byte[] key = null;

        private byte[] nonce = null;

        private byte[] tag = null;

        private int tagBits = 96;

        GcmDecryptor(byte[] rawKey, byte[] key, byte[] iv, byte[] tag, int tagBits, int tagLen) throws ValidationException {
            super(key, 16, 16, 1, 1, tagLen);
            finalized = true;
            initialized = true;
            streaming = true;
            int mode = 0;
            // k receives the expanded schedule and is shared with gcmState through indexes; ek is
            // a second output buffer for the expansion.
            int[] k = new int[64];
            int[] ek = new int[64];
            gcmState.indexes = k;
            this.key = key;
            this.nonce = iv;
            this.tag = tag;
            this.tagBits = tagBits;
            // The schedule comes from rawKey, while the key field keeps the separate key array
            // that cryptBlock passes to GcmCore.applyKey.
            mode = AesCipher.expandKey(rawKey, 0, rawKey.length, k, ek);
            gcmState.mode = mode;
        }


        /**
         * Only replaces key, nonce, tag and tagBits; gcmState keeps the schedule expanded from the
         * constructor's rawKey.
         */
        @Override
        public void reinitWithTag(byte[] key, byte[] iv, byte[] tag, int tagBits) throws ValidationException {
            this.key = key;
            this.nonce = iv;
            this.tag = tag;
            this.tagBits = tagBits;
        }

        @Override
        protected void encryptBlock() throws Exception {
            buffer = cryptBlock(buffer);
        }

        protected byte[] cryptBlock(byte[] input) throws Exception {
            int mode = gcmState.length;
            byte[] output = null;

            // For any length value other than 2, the GCM state is restarted and loaded with the
            // current key and nonce before this block is processed.
            if (mode != 2) {
                GcmCore.start(gcmState);
                GcmCore.applyKey(gcmState, key);
                GcmCore.applyNonce(gcmState, nonce);
            }

            output = new byte[input.length];
            GcmCore.process(gcmState, output, input, false);
            return output;
        }

        protected byte[] decryptBlock(byte[] input, int offset, int length) throws Exception {
            byte[] result = null;
            if (offset + length > input.length)
                throw new Exception("Offset and length combination goes beyond bounds of array.");
            // An empty tag is only accepted when tagBits is 0.
            if (tag.length <= 0 && tagBits != 0) throw new ArchiveException("Tag must be specified.");

            String failMsg = "Failed to decrypt: invalid cipher/tag.";

            // The tag byte count must equal tagBits / 8; for example, 96 bits needs exactly 12
            // bytes. A mismatch gets the same error as a failed check.
            if (tagBits / 8 != tag.length) throw new ArchiveException(2001, failMsg);

            // Copies only the requested slice, so cryptBlock gets an array sized to the message.
            byte[] buffer = new byte[length];
            System.arraycopy(input, offset, buffer, 0, length);
            result = cryptBlock(buffer);

            // The expected tag is computed after processing, so it covers the data just run
            // through gcmState; decrypted bytes are returned only if every tag byte matches.
            byte[] realTag = new byte[tag.length];
            GcmCore.computeTag(gcmState, realTag);
            for (int i = 0; i < tag.length; i++) {
                if (realTag[i] != tag[i]) throw new ArchiveException(2001, failMsg);
            }
            return result;
        }

        @Override
        public byte[] doFinal(byte[] input, int offset, int length) throws Exception {
            return decryptBlock(input, offset, length);
        }

        @Override
        public byte[] getTag() {
            return tag;
        }


        @Override
        public void setTag(byte[] tag) {
            this.tag = tag;

        }

    }

    /**
     * Encrypts a whole message in one doFinal call and leaves the computed tag in gcmState.pending
     * for getTag.
     */
    class GcmEncryptor extends EncryptingCipher implements AuthenticatedCipher {
        private CryptoState gcmState = new CryptoState();

        private byte[] key = null;

        private byte[] nonce = null;

        private int tagBits = 96;

        GcmEncryptor(byte[] rawKey, byte[] key, byte[] iv, int tagBits, int tagLen) throws ValidationException {
            super(key, 16, 16, 1, 1, tagLen);
            finalized = true;
            initialized = true;
            streaming = true;
            int mode = 0;
            int[] k = new int[64];
            int[] ek = new int[64];
            gcmState.indexes = k;
            this.key = key;
            this.nonce = iv;
            this.tagBits = tagBits;
            mode = AesCipher.expandKey(rawKey, 0, rawKey.length, k, ek);
            gcmState.mode = mode;
        }


        /**
         * Only replaces key, nonce and tagBits; the key schedule from the constructor stays in
         * place.
         */
        @Override
        public void reinit(byte[] key, byte[] iv, int tagBits) throws ValidationException {
            this.key = key;
            this.nonce = iv;
            this.tagBits = tagBits;
        }

        @Override
        protected void encryptBlock() throws Exception {
            workBuffer = cryptBlock(workBuffer);
        }

        protected byte[] cryptBlock(byte[] input) throws Exception {
            int mode = gcmState.length;
            byte[] output = null;

            if (mode != 2) {
                GcmCore.start(gcmState);
                GcmCore.applyKey(gcmState, key);
                GcmCore.applyNonce(gcmState, nonce);
            }

            output = new byte[input.length];
            GcmCore.process(gcmState, input, output, true);
            return output;
        }

        protected byte[] encryptBlock(byte[] input, int offset, int length) throws Exception {
            byte[] result = null;

            if (offset + length > input.length)
                throw new Exception("Offset and length combination goes beyond bounds of array.");

            byte[] output = new byte[length];
            byte[] buffer = new byte[length];
            System.arraycopy(input, offset, buffer, 0, length);
            result = cryptBlock(buffer);

            // The tag length follows tagBits; for example, the default 96 gives 12 bytes, computed
            // after the data is processed.
            byte[] tagBytes = new byte[tagBits / 8];
            GcmCore.computeTag(gcmState, tagBytes);
            // getTag returns this array, so it reflects the most recent doFinal.
            gcmState.pending = tagBytes;
            return result;
        }

        @Override
        public byte[] doFinal(byte[] input, int offset, int length) throws Exception {
            return encryptBlock(input, offset, length);
        }

        @Override
        public byte[] getTag() {
            return gcmState.pending;
        }

        /**
         * Ignored, because the encryptor's tag is always the one computed in encryptBlock.
         */
        @Override
        public void setTag(byte[] tag) {
        }
    }

}
