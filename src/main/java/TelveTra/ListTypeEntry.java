package TelveTra;

import java.util.ArrayList;

/**
 * A group that holds a list or a map (annotated LIST or MAP, or repeated): it does not fit one
 * flat column.
 */
public class ListTypeEntry extends GroupType
{
	public ListTypeEntry(String name, Repetition repetition, String convertedType, ArrayList<DictionaryEntry> entries)
	{
		// Adds nothing to GroupType; the class itself marks the group as a list or map.
		super(name, repetition, convertedType, entries);
	}
}
