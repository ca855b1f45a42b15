/*
 * Sets the inherited fields to 256 entries, 168 entry bits and 128 key bits.
 */
package TelveTra;

/**
 * Default table parameters.
 */
public class DefaultTableParams extends TableParams{

    public DefaultTableParams()
    {
        super();
        tableSize=256;
        entryBits=168;
        keyBits=128;
    }
}
