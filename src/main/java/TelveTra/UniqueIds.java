package TelveTra;

import java.util.UUID;

final class UniqueIds
{
	private UniqueIds()
	{
	}

	/**
	 * A new random id of 32 hex digits.
	 */
	static String newId()
	{
		// A random UUID printed without its four dashes leaves exactly 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
