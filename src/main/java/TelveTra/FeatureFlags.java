package TelveTra;

import java.util.BitSet;

/**
 * Switches of the class lookups: 1 tries compiled templates before template files, 2 lets
 * scripts reach functions by class name, 3 procedures, 4 other type names. All are on but 1
 * unless the system property TelveTra.features lists the ones to turn on ("2,3").
 */
class FeatureFlags
{
	private static final BitSet FLAGS = new BitSet();

	static
	{
		// By default 2, 3 and 4 are on. A set property replaces the whole list, so flag 1 is on
		// only when named.
		String list = System.getProperty("TelveTra.features", "2,3,4");
		String[] items = Base64Codec.split(list, ",", true, false);
		for (int i = 0; i < items.length; i++)
		{
			try
			{
				// Entries that are not numbers are skipped; other entries are kept.
				FLAGS.set(Integer.parseInt(items[i]));
			}
			catch (NumberFormatException e)
			{
				// not a flag number
			}
		}
	}

	public static boolean isEnabled(int flag)
	{
		return FLAGS.get(flag);
	}

	public static void setEnabled(int flag, boolean enabled)
	{
		FLAGS.set(flag, enabled);
	}
}
