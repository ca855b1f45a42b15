package TelveTra;

/**
 * Cipher with an 8 byte block, a 4 word key schedule and a round count.
 */
class KeyedStreamCipher extends BlockCipherModeBase {

    // =========================================================================
    // variables
    // =========================================================================

    /** key to be used for the scheduling */
    private int[] schedule;

    /** number of rounds */
    private int rounds;

    // =========================================================================
    // constructor
    // =========================================================================

    /**
     * Creates the cipher with the given key and number of rounds.
     *
     * @param key the key to be used for the scheduling.
     */
    KeyedStreamCipher( byte[] key, byte[] initVector,
      int cipherBlockSize, int targetBlockSize, int rounds,
      int outPrefixSize ) {

        super( initVector, 8, 8,
          cipherBlockSize, targetBlockSize,
          outPrefixSize );

        // A four-word schedule is filled from the key by XteaCipher.loadKey.
        schedule = new int[ 4 ];
        XteaCipher.loadKey( key, schedule );
        // The round count is fixed here and used unchanged for every block.
        this.rounds = rounds;

        initialized = true;
        finalized = true;
    }

    // =========================================================================
    // methods
    // =========================================================================

    /**
     * Processes the current block.
     *
     * @throws Exception if it was not possible to process the block.
     */
    @Override
    protected void processBlock() throws Exception {

        // Every block uses the same schedule, round count and final argument of 1.
        XteaCipher.encipher( buffer, schedule, rounds, 1 );
    }
}
