package TelveTra;

import java.util.Vector;

/**
 * One column of a listing kept as parallel lists (ids, titles, counts, ...): each entry is read
 * as text or as a number.
 */
public class PropertyValueList extends Vector<Object>
{
	/** The entry as text; a null entry gives "". */
	public String getString(int index)
	{
		Object value = get(index);
		return value == null ? "" : value.toString();
	}

	/** The entry as a whole number; an entry that is not a number gives 0. */
	public long getNumber(int index)
	{
		Object value = get(index);
		if (value instanceof Number)
		{
			return ((Number) value).longValue();
		}
		try
		{
			return value == null ? 0 : Long.parseLong(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
