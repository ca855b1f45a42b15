package TelveTra;

/**
 * Checks the cipher suite given in the parameters.
 */
class CipherSuiteChecker extends ParameterHandler {

    // =========================================================================
    // variables
    // =========================================================================

    /** holds the cipher suite name */
    protected TextBuffer2 params;

    // =========================================================================
    // constructor
    // =========================================================================

    /**
     * Creates a cipher suite checker.
     *
     * @param dictionary  the parameter dictionary to specify the settings.
     * @param context     the context object.
     */
    public CipherSuiteChecker( Object dictionary, Object context ) {

        super( dictionary, context );

        // The buffer is created here so that params is never null when isAes and isAesGcm run.
        params = new TextBuffer2();
    }

    // =========================================================================
    // methods
    // =========================================================================

    /**
     * Checks whether the value is for AES cipher suite.
     *
     * @return true if specified value is AES
     */
    protected boolean isAes() {

        // Any AES name counts, with or without the GCM suffix. The GCM names are checked by
        // isAesGcm.
        return ( equalsName( params.getText(), 
          "AES128" ) ||
          equalsName( params.getText(), 
            "AES192" ) ||
          equalsName( params.getText(), 
            "AES256" ) ||
            isAesGcm() );
    }

    /**
     * Checks whether the value is for AES GCM cipher suite.
     *
     * @return true if specified value is AES GCM
     */
    protected boolean isAesGcm() {

        // Only the three GCM names for 128, 192 and 256 bit keys match. How case and spacing are
        // treated depends on equalsName.
        return ( equalsName( params.getText(),
          "AES128GCM" ) ||
          equalsName( params.getText(),
          "AES192GCM" ) ||
          equalsName( params.getText(),
          "AES256GCM" ) );
    }
}
