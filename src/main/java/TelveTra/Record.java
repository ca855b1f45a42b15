package TelveTra;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One item as the script engine passes it between operations: an ordered list of attribute
 * names with their values (a row of output, or the settings of a call), a flag that says whether
 * it is included in the output, and properties that travel with it.
 */
public class Record
{
	/**
	 * columns and values are parallel: entry i of each belongs together. set adds to both lists at
	 * once, so the positions stay paired.
	 */
	private Vector<String> columns = new Vector<String>();

	private Vector<String> values = new Vector<String>();

	private Map properties = new HashMap();

	private boolean included;

	public Record()
	{
	}

	/** An item over the given lists themselves, so that later changes to them show in it. */
	Record(Vector<String> columns, Vector<String> values)
	{
		this.columns = columns;
		this.values = values;
	}

	/** The position of an attribute, names compared ignoring case; -1 where it is not set. */
	public int indexOf(String name)
	{
		for (int i = 0; i < columns.size(); i++)
		{
			// The first match wins. Because set goes through this lookup, names differing only in
			// case share one slot.
			if (columns.get(i).equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return -1;
	}

	/** The value of an attribute, or null where it is not set. */
	public String get(String name)
	{
		int i = indexOf(name);
		return i < 0 ? null : values.get(i);
	}

	public String getValue(String name)
	{
		return get(name);
	}

	/** The value at a position, or null past the end. */
	public String getValue(int index)
	{
		return index >= 0 && index < values.size() ? values.get(index) : null;
	}

	/** Sets an attribute: replaces its value where it is set, else appends it. */
	public void set(String name, String value)
	{
		int i = indexOf(name);
		if (i < 0)
		{
			columns.add(name);
			values.add(value);
		}
		else
		{
			values.set(i, value);
		}
	}

	public void put(String name, String value)
	{
		set(name, value);
	}

	public void setValue(String name, String value)
	{
		set(name, value);
	}

	public Vector<String> getColumns()
	{
		return columns;
	}

	public void setColumns(Vector<String> columns)
	{
		// setColumns and setValues copy the given list. The package constructor instead shares the
		// lists it is given.
		this.columns = new Vector<String>(columns);
	}

	public Vector<String> getValues()
	{
		return values;
	}

	public void setValues(Vector<String> values)
	{
		this.values = new Vector<String>(values);
	}

	/** Whether the item holds no values. */
	public boolean isNull()
	{
		// Only values are checked; a column list without values also counts as null.
		return values.isEmpty();
	}

	public boolean isIncluded()
	{
		return included;
	}

	public void setIncluded(boolean included)
	{
		this.included = included;
	}

	public void setActive(boolean active)
	{
		setIncluded(active);
	}

	public Map getProperties()
	{
		return properties;
	}

	public void setProperties(HashMap properties)
	{
		// A null map is replaced by an empty one, so getProperties never returns null.
		this.properties = properties == null ? new HashMap() : properties;
	}

	/** Clears the attributes and sets whether the item is included. */
	public void reset(boolean included)
	{
		columns = new Vector<String>();
		values = new Vector<String>();
		this.included = included;
	}

	/** Clears the attributes, then copies those of another item where one is given. */
	public void reset(Record from)
	{
		// Keeps the current included flag. The lists are swapped for new ones, so lists handed out
		// earlier keep their old contents.
		reset(included);
		if (from != null)
		{
			// With from being this item, its lists were just replaced by empty ones, so the item
			// ends up empty.
			setColumns(from.columns);
			setValues(from.values);
		}
	}
}
