package TelveTra;

/**
 * A column of a system table. A pseudo column takes a value from the query (its WHERE) and gives
 * none per row.
 */
class SystemColumn extends ColumnInfo2
{
	private final boolean pseudo;

	SystemColumn(String table, int index, String name, int dataType, int length, boolean pseudo)
	{
		super(name, dataType, length);
		this.table = table;
		this.index = index;
		this.pseudo = pseudo;
		// A system table's columns can never be written.
		this.readOnly = true;
		// JDBCType.valueOf throws IllegalArgumentException for a code that is not a java.sql.Types
		// value; Types.VARCHAR gives "VARCHAR".
		this.typeName = java.sql.JDBCType.valueOf(dataType).getName();
	}

	public boolean isPseudoColumn()
	{
		return pseudo;
	}
}
