/*
 * Holds a table's or result's columns in insertion order. The array constructor copies the
 * elements, and getColumns returns a new array on each call, so changes to either array leave the
 * set unchanged.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The columns of a table or result, in order.
 */
public class ColumnSet
{
	private final List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();

	public ColumnSet()
	{
	}

	public ColumnSet(ColumnInfo2[] columns)
	{
		this.columns.addAll(Arrays.asList(columns));
	}

	public void add(ColumnInfo2 column)
	{
		columns.add(column);
	}

	public ColumnInfo2[] getColumns()
	{
		return columns.toArray(new ColumnInfo2[0]);
	}
}
