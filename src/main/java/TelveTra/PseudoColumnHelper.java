package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the PseudoColumns property: a comma-separated list of Table#Column entries naming the
 * pseudo columns to list with a table, where "*" stands for any table or any column.
 */
final class PseudoColumnHelper
{
	private PseudoColumnHelper()
	{
	}

	/** The pseudo column names the property gives a table ("*" for all of them). */
	public static List parse(String property, String table)
	{
		List<String> columns = new ArrayList<String>();
		for (String entry : StringUtils2.split(property, true, ",", true))
		{
			// The last '#' splits table from column, so "a#b#C" is table "a#b", column "C".
			int hash = entry.lastIndexOf('#');
			// An entry without '#' names a column of every table.
			String entryTable = hash < 0 ? "*" : entry.substring(0, hash).trim();
			String column = entry.substring(hash + 1).trim();
			// Table names match without regard to case. For "Orders#Id, *#Rowid" and table
			// "orders", the list is [Id, Rowid].
			if (entryTable.equals("*") || StringUtils2.equalsIgnoreCase(entryTable, table))
			{
				columns.add(column);
			}
		}
		return columns;
	}

	public static boolean contains(List columns, String column)
	{
		for (Object c : columns)
		{
			// A "*" entry matches every column name.
			if (c.equals("*") || StringUtils2.equalsIgnoreCase((String) c, column))
			{
				return true;
			}
		}
		return false;
	}
}
