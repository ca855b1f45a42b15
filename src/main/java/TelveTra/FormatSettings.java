/*
 * Adds an int level, -1 until set, to the format settings, and on clone copies the listed
 * settings, level included, into a new instance.
 */
package TelveTra;

/**
 * Format settings with an additional level value.
 */
public class FormatSettings extends FormatBase {

    // =========================================================================
    // variables
    // =========================================================================

    /** the level, -1 if not set */
    private int level = -1;

    // =========================================================================
    // methods
    // =========================================================================

    /**
     * Sets the level.
     * 
     * @param level the level
     */
    public void setLevel( int level ) {

        // No range check: any int, including -1, is accepted.
        this.level = level;
    }
    
    /**
     * Gets the level.
     * 
     * @return the level, -1 if not set
     */
    public int getLevel() {

        return this.level;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        
        // create instance
        FormatSettings fs = null;
        try {
            // getClass() keeps the runtime subclass, so a subclass clone is of its own type; it
            // needs an accessible no-argument constructor.
            fs = (FormatSettings) getClass().newInstance();
        }
        catch( InstantiationException ie ) {
            // Reflection failures are reported as CloneNotSupportedException without the cause.
            throw new CloneNotSupportedException();
        }
        catch( IllegalAccessException iae ) {
            throw new CloneNotSupportedException();
        }

        // clone attributes
        fs.setPattern( getPattern() );
        fs.setLocale( getLocale() );
        fs.setTimeZone( getTimeZone() );
        fs.setDecimalSeparator( getDecimalSeparator() );
        fs.setGroupingSeparator( getGroupingSeparator() );
        fs.setNullText( getNullText() );
        fs.setTrueText( getTrueText() );
        fs.setFalseText( getFalseText() );
        fs.setQuoteChar( getQuoteChar() );
        fs.setEscapeChar( getEscapeChar() );
        fs.setDelimiter( getDelimiter() );
        fs.setLineSeparator( getLineSeparator() );
        fs.setCharset( getCharset() );
        fs.setLenient( isLenient() );
        // A new instance starts at -1, so without this line the clone would lose the level.
        fs.setLevel( getLevel() );
        
        return fs;
    }
}
