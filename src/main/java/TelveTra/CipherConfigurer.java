/*
 * Sets up a symmetric cipher from a name, key material and a comma-separated option string, then
 * builds the transform for one direction. The algorithm object is picked first because the
 * BlockSize option is applied to it while the options are parsed. The remaining settings follow,
 * and the encryptor or decryptor is created only after every setter has run. The inherited
 * algorithm, transform and encrypting fields hold the result.
 */
package TelveTra;

public class CipherConfigurer extends SymmetricCipher {

    @Override
    public void initialize(String algoName, byte[] key, byte[] iv, boolean isEncryptMode, int saltSize, int iterations, String parameters) throws ValidationException {
        // Lowercasing makes the name match case-insensitively: "AES-GCM" becomes "aes-gcm",
        // selects GcmAlgorithm, and that algorithm receives the lowercased form.
        String lowerName = algoName.toLowerCase();
        if (lowerName.equals("aes-gcm")
            || lowerName.equals("aesgcm")) {
            algorithm = new GcmAlgorithm(lowerName, null);
        }
        else if (lowerName.equals("aes")
            || lowerName.equals("3des") || lowerName.equals("tripledes") || lowerName.equals("des")
            || lowerName.equals("cast5") || lowerName.equals("cast128")
            || lowerName.equals("blowfish") || lowerName.equals("arcfour")
            || lowerName.equals("chacha20-poly1305") || lowerName.equals("aes-ccm")) {
            algorithm = new GenericCipherAlgorithm(lowerName, null);
        }
        else {
            throw new ValidationException("Could not create symmetric algorithm: \"" +
                algoName + "\" not supported.");
        }

        int fbSize = 0;
        // Only entries shaped key=value are used. "BlockSize=16,FeedbackSize=8" sets the block
        // size at once and holds the feedback value in fbSize, while "Mode" or "a=b=c" split into
        // other lengths and are skipped.
        if (parameters.length() > 0) {
            String[] params = parameters.split(",");
            for (int i = 0; i < params.length; ++i) {
                String[] keyValue = params[i].split("=");
                if (keyValue.length == 2) {
                    TextBuffer2 key1 = new TextBuffer2();
                    TextBuffer2 val1 = new TextBuffer2();
                    key1.setText(keyValue[0]);
                    val1.setText(keyValue[1]);
                    if (key1.matches("BlockSize")) {
                        algorithm.setBlockSize(val1.toInt());
                    } else if (key1.matches("FeedbackSize")) {
                        fbSize = val1.toInt();
                    }
                }
            }
        }
        algorithm.setKey(key);
        if (iv.length > 0) {
            algorithm.setIv(iv);
        }
        
        // An empty iv, or a zero or negative feedback, salt or iteration value, leaves the
        // algorithm's own setting untouched.
        if (fbSize > 0) {
            algorithm.setFeedbackSize(fbSize);
        }
        if (saltSize > 0) {
            algorithm.setSaltSize(saltSize);
        }
        if (iterations > 0) {
            algorithm.setIterations(iterations);
        }
        encrypting = isEncryptMode;
        if (encrypting) {
            transform = algorithm.createEncryptor();
        }
        else {
            transform = algorithm.createDecryptor();
        }
    }
}
