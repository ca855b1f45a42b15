package TelveTra;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Text helpers of the script engine: UTF-8 conversion between text and bytes, and list
 * splitting.
 */
class Base64Codec
{
	/** The UTF-8 bytes of a text. */
	public static byte[] getBytes(String text)
	{
		// Null gives an empty array, not null.
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] b(String text)
	{
		return getBytes(text);
	}

	/** The text of UTF-8 bytes. */
	public static String decode(byte[] data)
	{
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Gives the UTF-8 text of the bytes, as decode does; null stays null.
	 */
	public static String encode(byte[] data)
	{
		return decode(data);
	}

	/**
	 * Splits a list at each separator; trim trims the pieces, keepEmpty keeps empty pieces. A null
	 * text gives no pieces.
	 */
	public static String[] split(String text, String separator, boolean trim, boolean keepEmpty)
	{
		Vector<String> out = new Vector<String>();
		if (text != null)
		{
			int from = 0;
			while (true)
			{
				// A trailing separator leaves an empty last piece: "a,,b," gives ["a", "", "b",
				// ""] with keepEmpty, else ["a", "b"].
				int at = text.indexOf(separator, from);
				String piece = at < 0 ? text.substring(from) : text.substring(from, at);
				if (trim)
					piece = piece.trim();
				if (keepEmpty || piece.length() > 0)
					out.add(piece);
				if (at < 0)
					break;
				from = at + separator.length();
			}
		}
		return out.toArray(new String[0]);
	}
}
