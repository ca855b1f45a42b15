package TelveTra;

/**
 * The class is for the XML declaration.
 */
public class XmlDeclaration extends AbstractCertificate {
    
    // =========================================================================
    // variable
    // =========================================================================
    
    /** The version attribute of the XML declaration. */
    private String version = "1.0";
    
    /** The encoding attribute of the XML declaration. */
    private String encoding = "utf-8";
    
    /** The standalone attribute of the XML declaration. */
    private boolean standalone = true;

    // =========================================================================
    // Methods
    // =========================================================================
    
    /**
     * Resets the properties of this declaration to the default values.
     */
    public void reset() {

        // These are the same values as the field initializers, and the two must be kept in step.
        version = "1.0";
        encoding = "utf-8";
        standalone = true;
    }
    
    /**
     * Provides the version number attribute of this declaration.
     *
     * @return version number of this declaration
     */
    public String getVersion() {

        return version;
    }

    /**
     * Provides the encoding attribute of this declaration.
     *
     * @return encoding of this declaration
     */
    public String getEncoding() {

        return encoding;
    }

    /**
     * Provides the stand alone attribute of this declaration.
     *
     * @return the stand alone attribute of this declaration
     */
    public boolean isStandalone() {

        return standalone;
    }

    /**
     * Provides the empty version mark.
     * 
     * @return true if empty version number
     * 
     */
    public boolean isVersionEmpty() {

        // This is true only for a zero-length version string.
        return version.length() > 0 ? false : true;
    }
    
    /**
     * Creates a duplicate of this declaration, to whom all 
     * properties have been copied. This is a shallow copy.
     *
     * @return duplicate of this instance
     * @exception CloneNotSupportedException the cloning failed
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        // Copying is left to the superclass clone, and this class adds no deep copy.
        return super.clone();
    }
}
