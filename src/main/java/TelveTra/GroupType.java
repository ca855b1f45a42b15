package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A group of a Parquet schema: its fields in order and their positions by name.
 */
public class GroupType extends DictionaryEntry
{
	public final ArrayList<DictionaryEntry> entries;
	public final HashMap<String, Integer> indexByName = new HashMap<String, Integer>();

	public GroupType(String name, Repetition repetition, String convertedType, ArrayList<DictionaryEntry> entries)
	{
		super(name, repetition, convertedType);
		this.entries = entries;
		// With duplicate names the later field's position wins.
		for (int i = 0; i < entries.size(); i++)
			indexByName.put(entries.get(i).getName(), i);
	}

	@Override
	public String getType()
	{
		// A group has no primitive type, so this is null.
		return null;
	}

	public ArrayList<DictionaryEntry> getFields()
	{
		return entries;
	}

	public DictionaryEntry getField(int index)
	{
		return entries.get(index);
	}

	public boolean containsField(String name)
	{
		return indexByName.containsKey(name);
	}

	/** The position of a field by name; the field must be present (see containsField). */
	public int getFieldIndex(String name)
	{
		// This unboxes the map value, so an absent name throws NullPointerException.
		return indexByName.get(name);
	}
}
