package TelveTra;

/**
 * The columns an INSERT writes: every column of its target table, in the table's order, as the
 * table's metadata gives them (names and java.sql.Types types). The values of each are found by
 * name in the source; a column the source does not hold is written empty.
 */
class InsertColumns
{
	/** The names to find in the source, one per column. */
	final String[] names;

	/** The table's columns, as the file's schema is built from them. */
	final ColumnInfo2[] columns;

	/**
	 * Reads the target table's columns; the table must exist (its metadata error is passed on),
	 * each column the INSERT names must be one of them, and the source must hold at least one.
	 */
	InsertColumns(ColumnResolverBase source, Statement2 statement, ConnectionHolder connection) throws ProcessingException
	{
		String table = statement.getTable().getName();
		// Strips "#TEMP", then "@", with everything after it, in any case: "Orders#temp@x" gives
		// "Orders". A suffix at position 0 is kept, so the name never becomes empty.
		for (String suffix : new String[] { "#TEMP", "@" })
		{
			int index = table.toUpperCase().lastIndexOf(suffix);
			if (index > 0)
				table = table.substring(0, index);
		}
		columns = ScriptRunner.columns(connection, connection.getCatalog(), connection.getSchema(), table, null);
		names = new String[columns.length];
		boolean found = false;
		for (int i = 0; i < columns.length; i++)
		{
			names[i] = columns[i].getName();
			// One table column held by the source is enough; the rest are written empty.
			found |= source.findColumn(names[i]) >= 0;
		}
		if (statement.getNode() instanceof InsertStatement)
		{
			for (String named : ((InsertStatement) statement.getNode()).getColumnNames())
			{
				boolean known = false;
				for (String name : names)
					known |= name.equalsIgnoreCase(named);
				if (!known)
					throw ErrorMessages3.error("The column '{0}' does not exist in table '{1}'.", new Object[] { named, table });
			}
		}
		// Checked last, so an unknown named column is reported before a source with no matching
		// column.
		if (!found)
			throw ErrorMessages3.error("No values to perform the Bulk Insert: the INSERT gives no column of table '{0}'.", new Object[] { table });
	}
}
