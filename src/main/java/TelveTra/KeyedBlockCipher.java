package TelveTra;

/**
 * Block cipher with an 8 byte block and two or three key schedules.
 */
class KeyedBlockCipher extends BlockModeCipher {

    // =========================================================================
    // variables
    // =========================================================================

    /** first key schedule */
    private int[] keyWords;

    /** second and third key schedules */
    private int[] wordsB, wordsC;

    // =========================================================================
    // constructor
    // =========================================================================

    /**
     * Creates the cipher; a 24 byte key gives a third key schedule,
     * otherwise the first one is used again.
     *
     * @param key the key to be used for the scheduling.
     */
    KeyedBlockCipher( byte[] key, byte[] initVector,
      int cipherBlockSize, int targetBlockSize, int outPrefixSize ) {

        // Block size and buffer size are both 8 bytes.
        super( initVector, 8, 8, cipherBlockSize, targetBlockSize, outPrefixSize );

        // Each key schedule takes 32 words.
        keyWords = new int[ 32 ];
        DesKeySchedule.expand( key, 0, keyWords );

        wordsB = new int[ 32 ];
        // The second schedule comes from the key bytes starting at offset 8, so the key must hold
        // at least 16 bytes.
        DesKeySchedule.expand( key, 8, wordsB );
        // A 24-byte key gives a third schedule from offset 16. Any other length reuses the first
        // schedule.
        if( key.length == 24 ) {
            wordsC = new int[ 32 ];
            DesKeySchedule.expand( key, 16, wordsC );
        }
        else {
            // The first schedule array is shared here, not copied.
            wordsC = keyWords;
        }

        initialized = true;
        finalized = true;
    }

    // =========================================================================
    // methods
    // =========================================================================

    /**
     * Processes the current block; modes 3, 4 and 6 use the reverse direction.
     *
     * @throws Exception if it was not possible to process the block.
     */
    @Override
    protected void encryptBlock() 
      throws Exception {

        // Modes 3, 4 and 6 call encrypt. Every other mode calls decrypt.
        switch( mode ) {
          case 6:
          case 4:
          case 3:
            TripleDes.encrypt( buffer, keyWords,
              wordsB, wordsC );
            break;
          default:
            TripleDes.decrypt( buffer, keyWords, wordsB,
              wordsC );
            break;
        }
    }
}
