/*
 * Streaming transform with 64-byte blocks; each encryptBlock hands workBuffer to a CipherKeyState
 * that was set up once from the key material and three nonce values.
 */
package TelveTra;

class KeyStreamCipher extends EncryptingCipher {

    private CipherKeyState keyState = new CipherKeyState();

    KeyStreamCipher(byte[] material, byte[] key, int ctrKeyMode, int ctrKeyPad, long ctrKeyNonce1, int ctrKeyNonce2, int ctrKeyNonce3) throws ValidationException {
        super(key, 64, 64, ctrKeyMode, ctrKeyPad, 64);
        keyState.init(material, key, ctrKeyNonce1, ctrKeyNonce2, ctrKeyNonce3);
        streaming = true;
        finalized = true;
        initialized = true;
    }

    @Override
    protected void encryptBlock() throws Exception {
        keyState.apply(workBuffer);
    }
}
