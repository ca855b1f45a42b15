package TelveTra;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text to bytes and back.
 */
final class TextCodec
{
	private TextCodec()
	{
	}

	static byte[] encode(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static String decode(byte[] data)
	{
		return new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * The leading bytes that form a decimal number: an optional sign, digits and an optional
	 * fraction, as in "-12.5kg" giving "-12.5". Text that starts with no number gives no bytes.
	 */
	static byte[] leadingDecimal(byte[] data)
	{
		int i = 0;
		// A sign with nothing numeric after it, as in "-kg", gives no bytes.
		if (i < data.length && (data[i] == '-' || data[i] == '+'))
		{
			i++;
		}
		int digits = i;
		while (i < data.length && data[i] >= '0' && data[i] <= '9')
		{
			i++;
		}
		boolean whole = i > digits;
		// A dot is taken only with digits after it: "12.kg" gives "12", while ".5x" gives ".5" and
		// "-.5" gives "-.5".
		if (i < data.length && data[i] == '.')
		{
			int fraction = i + 1;
			int j = fraction;
			while (j < data.length && data[j] >= '0' && data[j] <= '9')
			{
				j++;
			}
			if (j > fraction)
			{
				i = j;
				whole = true;
			}
		}
		return whole ? java.util.Arrays.copyOf(data, i) : new byte[0];
	}
}
