package TelveTra;

/**
 * Table reference with only the name given.
 */
final class NamedTableRef extends TableRef {

    // =========================================================================
    // constructor
    // =========================================================================

    /**
     * Creates a reference to the table with the
     * specified name and base.
     * 
     * @param name the table name.
     * @param base the base of the table.
     */
    public NamedTableRef( String name, TableBase base ) {

        // null is passed as the first TableRef argument, so only the name and base are set.
        super( null, name, base );
    }
}
