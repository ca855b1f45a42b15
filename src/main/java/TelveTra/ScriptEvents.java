package TelveTra;

import java.util.Vector;

/**
 * The events a script run records, in order: each with its source, type and message.
 */
class ScriptEvents
{
	private final Vector<String[]> entries = new Vector<String[]>();

	public void add(String source, String type, String message)
	{
		// Vector keeps insertion order, so get returns events in the order they were added.
		entries.add(new String[] { source, type, message });
	}

	/** The events of a type ("error", ...), each as { source, type, message }. */
	public Vector<String[]> get(String type)
	{
		Vector<String[]> result = new Vector<String[]>();
		for (int i = 0; i < entries.size(); i++)
			if (type == null || type.equals(entries.get(i)[1]))
				result.add(entries.get(i));
		return result;
	}
}
