package TelveTra;

/**
 * Implementation of the RC4 key schedule and key stream.
 */
public class Rc4Cipher extends ByteProcessor {

    // =========================================================================
    // variables
    // =========================================================================

    /**
     * We have continuous byte array S(i) each byte size.
     * S(0), S(1), ......, S(255)
     */
    private int[] state = new int[ 256 ];

    /**
     * Array {i, j} for the key stream
     */
    private int[] counters = new int[ 2 ];

    // =========================================================================
    // constructor
    // =========================================================================

    public Rc4Cipher() {

        counters[ 0 ] = counters[ 1 ] = 0;
    }

    // =========================================================================
    // methods
    // =========================================================================

    /**
     * Sets the key to be used.
     *
     * @param key the key to be used.
     */
    public void setKey( byte[] key ) {

        // The counters are reset even for a null or empty key. The state then keeps its previous
        // contents, which are all zeros on a new instance.
        counters[ 0 ] = counters[ 1 ] = 0;
        if( key == null || key.length == 0 ) {
            return;
        }
        int ix, iy, si;

        for( ix = 0; ix < 256; ix++ ) {
            // The state starts as the identity permutation 0 to 255.
            state[ ix ] = ix;
        }

        for( ix = iy = 0; ix < 256; ix++ ) {
            // Key bytes are signed, and the mask keeps iy between 0 and 255. A short key repeats,
            // so a 5-byte key uses byte ix % 5.
            iy = ( key[ ix % key.length ] + state[ ix ] + iy ) & 0xFF;
            si = state[ ix ];
            state[ ix ] = state[ iy ];
            state[ iy ] = si;
        }
    }

    /**
    * Get state array from engine.
    * 
    * @return state array of RC4
    * 
    */
    public int[] getState() {
        // This returns the live array, so changes made by the caller alter the key stream.
        return state;
    }

    /**
     * Overwrites the array with the next key stream bytes.
     *
     * @param input the data array to be filled.
     */
    public void transform( byte[] input ) {
        // The old content of input is discarded, and each byte is replaced by the next key stream
        // byte.
        accept( input );
    }

    // =========================================================================
    // ByteProcessor implementation
    // =========================================================================

    @Override
    public void accept( byte[] rgbData ) {

        boolean bKeyOK = rgbData != null && rgbData.length > 0;

        // exit if no data
        if( !bKeyOK ) {
            // A null or empty array leaves the counters unchanged.
            return;
        }

        int iPos, iXorIndex, bi, bj;
        int counter_i = counters[ 0 ];
        int counter_j = counters[ 1 ];

        for( iXorIndex = 0; iXorIndex < rgbData.length; iXorIndex++ ) {
            // Both counters wrap at 256.
            counter_i = ( counter_i + 1 ) & 0xff;
            counter_j = ( counter_j + state[ counter_i ] ) & 0xff;
            bi = state[ counter_i ];
            bj = state[ counter_j ];
            state[ counter_i ] = bj;
            state[ counter_j ] = bi;
            iPos = ( state[ counter_i ] + state[ counter_j ] ) & 0xff;
            rgbData[ iXorIndex ] =
              (byte)( state[ iPos ] & 0xFF );
        }
        // The counters are stored back so the next call continues the same key stream.
        counters[ 0 ] = counter_i;
        counters[ 1 ] = counter_j;
    }
}
