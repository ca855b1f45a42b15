/*
 * Builds SQL-standard DDL fragments: a column definition with its type, default and NOT NULL
 * clause, and a table constraint clause listing primary key and unique columns. Each declared type
 * is sorted into one of six categories, and the alias table is consulted when the type is not
 * recognised directly. The category decides whether a length and scale are written. Column names
 * are mapped through ColumnNameMapper and quoted by the quoter, so setQuoter must be called before
 * either builder method.
 */
package TelveTra;

public class SqlColumnDdlWriter extends BaseDialect
{
    /**
     * Used both to map and to quote column names; it stays null until setQuoter is called.
     */
    private ColumnFlags quoter;
    
    private static final String[] CHAR_TYPES = { "CHAR", "CHARACTER", "VARCHAR", "CHARACTER VARYING", "CHAR VARYING", "NCHAR", "NATIONAL CHAR", "NATIONAL CHARACTER", "NCHAR VARYING", "NATIONAL CHAR VARYING", "NATIONAL CHARACTER VARYING" };
    private static final String[] INT_TYPES = { "SMALLINT", "INT", "INTEGER", "REAL", "DOUBLE PRECISION", "BIGINT" };
    private static final String[] FLOAT_TYPES = { "FLOAT", "DEC", "DECIMAL", "NUMERIC" };
    private static final String[] BIT_TYPES = { "BIT", "BIT VARYING" };
    private static final String[] BLOB_TYPES = { "BLOB", "BINARY LARGE OBJECT" };
    private static final String[] DATETIME_TYPES = { "DATE", "TIME", "TIMESTAMP" };
    /**
     * Flat pairs: each even index holds an accepted name and the next index holds the type written
     * in its place; for example, DOUBLE becomes DOUBLE PRECISION and BINARY becomes BLOB.
     */
    private static final String[] TYPE_ALIASES = { "VARCHAR", "VARCHAR", "BIT", "BIT", "BINARY", "BLOB", "BIGINT", "BIGINT", "INTEGER", "INTEGER", "SMALLINT", "SMALLINT", "FLOAT",
        "FLOAT", "DOUBLE", "DOUBLE PRECISION", "DECIMAL", "DECIMAL", "DATE", "DATE", "TIME", "TIME", "TIMESTAMP", "TIMESTAMP"};
    
    /**
     * Sets the quoter to use.
     * @param quoter The column quoter to set.
     */
    public void setQuoter(ColumnFlags quoter) {
        this.quoter = quoter;
    }
    
    /**
     * Gets the quoter this instance is using.
     * @return The column quoter.
     */
    @Override
    public ColumnFlags getQuoter() {
        return this.quoter;
    }

    @Override
    public String toColumnDefinition(ColumnDefinition column) throws Exception {
        
        String sourceColumn = ColumnNameMapper.map(column.name, this.quoter);
        String quotedColumn = this.quoter.quote(sourceColumn);
        
        String columnType = column.dataType;
        String length = column.length;
        String scale = column.scale;
        // The default 0 only decides whether a size is written for character, bit and blob types;
        // the original length text is what gets emitted.
        int iLength = StringUtils2.toInt(length, 0);
        
        int type = typeCategory(columnType);
        // An unrecognised type is retried through the alias table; the alias target replaces
        // columnType, so the canonical name appears in the output.
        if (type == -1) {
            columnType = findTypeAlias(columnType);
            // When there is no alias, columnType is null and type stays -1, which leads to the
            // unknown-datatype error quoting the original column.dataType.
            if (null != columnType) {
                type = typeCategory(columnType);    
            }
        }
        
        String formattedType;
        // Character types keep their length only when it is positive; for example, VARCHAR with
        // length "50" gives VARCHAR(50), while length "0" gives VARCHAR.
        if (1 == type) {
            if (iLength > 0) {
                formattedType = formatType(columnType, length, null);    
            }
            else {
                formattedType = formatType(columnType, null, null);
            }
        }
        else if (2 == type) {
            // Integer-family types, which here include REAL and DOUBLE PRECISION, never carry a
            // size.
            formattedType = formatType(columnType, null, null);
        }
        else if (3 == type) {
            // Numeric types pass length and scale unchecked: DECIMAL with "10" and "2" gives
            // DECIMAL(10, 2), and an empty length drops the scale as well.
            formattedType = formatType(columnType, length, scale);
        }
        else if (4 == type) {
            if (iLength > 0) {
                formattedType = formatType(columnType, length, null);    
            }
            else {
                formattedType = formatType(columnType, null, null);
            }
        }
        else if (5 == type) {
            if (iLength > 0) {
                formattedType = formatType(columnType, length, null);    
            }
            else {
                formattedType = formatType(columnType, null, null);
            }
        }
        else if (6 == type) {
            formattedType = formatType(columnType, null, null);
        }
        else {
            throw ErrorMessages2.newException("SQL Standard Dialect", "Unknown datatype: {0}.", column.dataType); 
        }
        
        String defaultValue = "";
        if (!StringUtils2.isEmpty(column.defaultValue)) {
            defaultValue = "DEFAULT " + column.defaultValue;
        }
        
        String nullableValue = "";
        // Primary key columns never get NOT NULL here, even when marked not nullable; only non-key
        // columns that are not nullable get it.
        if (!(column.primaryKey || column.nullable)) {
            nullableValue = "NOT NULL";
        }
        
        // The pieces are joined by single spaces in a fixed order: quoted name, type, DEFAULT
        // clause, NOT NULL.
        StringBuilder result = new StringBuilder();
        result.append(quotedColumn);
        result.append(" ").append(formattedType);
        
        if (!StringUtils2.isEmpty(defaultValue)) {
            result.append(" ").append(defaultValue);
        }
        
        if (!StringUtils2.isEmpty(nullableValue)) {
            result.append(" ").append(nullableValue);
        }
        
        return result.toString();
    }

    /**
     * Collects primary key and unique columns, in list order, into separate comma-separated lists;
     * a column flagged as both appears in each, so a(pk), b(unique), c(both) gives PRIMARY KEY(a,
     * c), UNIQUE(b, c).
     */
    @Override
    public String toConstraintClause(CloneableList<ColumnDefinition> additionalData) throws Exception 
    {
        StringBuilder pk = new StringBuilder();
        StringBuilder uk = new StringBuilder();
        
        for (ColumnDefinition cdi : additionalData) {
            
            if (!cdi.primaryKey && !cdi.unique)
                continue;
            
            String sourceColumn = ColumnNameMapper.map(cdi.name, this.quoter);
            String quotedColumn = quoter.quote(sourceColumn);

            //If it is pk.
            if (cdi.primaryKey) {
                
                if (pk.length() > 0) {
                    pk.append(", ");
                }
                pk.append(quotedColumn);
            }
            //If it has a unique key.
            if (cdi.unique) {
                if (uk.length() > 0) {
                    uk.append(", ");
                }
                uk.append(quotedColumn);
            }
        }
        
        StringBuilder constraints = new StringBuilder();
        
        if(pk.length() > 0)
        {
            constraints.append("PRIMARY KEY(").append(pk.toString()).append(")");
        }

        if(uk.length() > 0)
        {
            if(pk.length() > 0)
            {
                constraints.append(", ");
            }
            constraints.append("UNIQUE(").append(uk.toString()).append(")");
        }
        
        // Returns null rather than an empty string when no column is a key or unique.
        return constraints.length() > 0 ? constraints.toString() : null;
    }
    
    /**
     * Returns 1 for char, 2 for integer, 3 for numeric, 4 for bit, 5 for blob, 6 for date-time and
     * -1 otherwise; the lists are checked in that order and the first match wins.
     */
    private static int typeCategory(String dataType) 
    {
        //CHAR type.
        if (containsType(CHAR_TYPES, dataType)) {
            return 1;
        }
        //INT type.
        else if (containsType(INT_TYPES, dataType)) {
            return 2;
        }
        //FLOAT type.
        else if (containsType(FLOAT_TYPES, dataType)) {
            return 3;
        }
        //BIT type.
        else if (containsType(BIT_TYPES, dataType)) {
            return 4;
        }
        //BLOB type.
        else if (containsType(BLOB_TYPES, dataType)) {
            return 5;
        }
        //DATETIME type.
        else if (containsType(DATETIME_TYPES, dataType)) {
            return 6;
        }
        else {
            return -1;
        }
    }
    
    private static String findTypeAlias(String dataType)
    {
        String dataTypeName = null;
        if (!StringUtils2.isEmpty(dataType)) {
            for (int i = 0; i < TYPE_ALIASES.length; i += 2) {
                if (StringUtils2.textEquals(dataType, TYPE_ALIASES[i])) {
                    dataTypeName = TYPE_ALIASES[i + 1];
                    break;
                }
            }
        }    
        
        return dataTypeName;
    }
    
    /**
     * Writes the size in parentheses only when length is non-empty, and precision is added after a
     * comma only inside those parentheses, so a precision without a length is dropped.
     */
    private static String formatType(String dataType, String length, String precision) 
    {
        StringBuilder formattedType = new StringBuilder();

        formattedType.append(dataType);
        if (!StringUtils2.isEmpty(length)) {
            formattedType.append("(").append(length);
            
            if (!StringUtils2.isEmpty(precision)) {
                formattedType.append(", ").append(precision);
            }
            
            formattedType.append(")");
        }
        return formattedType.toString();
    }
    
    /**
     * A null list or a null type counts as no match rather than throwing.
     */
    private static boolean containsType(String[] types, String dataType) {
        
        if (types != null && dataType != null) {
            for (String s : types) {
                if (StringUtils2.textEquals(s, dataType)) {
                    return true;
                }
            }
        }
        
        return false;
    }
}
