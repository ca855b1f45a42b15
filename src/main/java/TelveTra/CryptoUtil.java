package TelveTra;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Text, byte and PEM helpers of the bundled library.
 */
public final class CryptoUtil
{
	private CryptoUtil()
	{
	}

	public static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	public static boolean isBlank(String text)
	{
		return text == null || text.trim().length() == 0;
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean matches(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public static boolean matchesName(String a, String b)
	{
		// Only the first name is trimmed; case is ignored.
		return equalsIgnoreCase(a == null ? null : a.trim(), b);
	}

	/** Upper case without the dashes, underscores and spaces that names are written with. */
	public static String normalize(String name)
	{
		// Example: "aes-256_cbc" gives "AES256CBC".
		return name == null ? null : name.replace("-", "").replace("_", "").replace(" ", "").toUpperCase();
	}

	/** A substring whose bounds are clamped to the text. */
	public static String substring(String text, int start, int end)
	{
		if (text == null)
		{
			return null;
		}
		// Example: ("hello", -2, 10) gives "hello"; ("hello", 4, 2) gives "", since the end never
		// falls before the start.
		int from = Math.max(0, Math.min(start, text.length()));
		return text.substring(from, Math.max(from, Math.min(end, text.length())));
	}

	public static String slice(String text, int start, int end)
	{
		return substring(text, start, end);
	}

	/** Splits at each separator, trimming the parts if asked and leaving out empty ones if asked. */
	public static String[] split(String text, String separator, boolean trim, boolean skipEmpty)
	{
		// Null text gives an empty array, and text with no separator gives one part. Example: "a,
		// ,b" split on "," gives [a, b] with trim and skipEmpty, and [a, "", b] with trim alone.
		List<String> parts = new ArrayList<String>();
		if (text != null)
		{
			int start = 0;
			while (true)
			{
				int at = text.indexOf(separator, start);
				String part = text.substring(start, at < 0 ? text.length() : at);
				if (trim)
				{
					part = part.trim();
				}
				if (!skipEmpty || part.length() > 0)
				{
					parts.add(part);
				}
				if (at < 0)
				{
					break;
				}
				start = at + separator.length();
			}
		}
		return parts.toArray(new String[0]);
	}

	public static byte[] toBytes(String text)
	{
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(String text, String encoding)
	{
		return encode(text, encoding);
	}

	public static byte[] toDefaultBytes(String text)
	{
		// Uses the platform charset, so the bytes can differ from machine to machine.
		return text.getBytes(Charset.defaultCharset());
	}

	public static byte[] encode(String text, String encoding)
	{
		try
		{
			// A null or empty encoding means UTF-8.
			return isEmpty(encoding) ? toBytes(text) : text.getBytes(encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new ArchiveException(e, 101, "Unsupported encoding: " + encoding);
		}
	}

	public static String toText(byte[] data)
	{
		return data == null ? null : toText(data, 0, data.length);
	}

	public static String toText(byte[] data, int offset, int length)
	{
		// Byte sequences that are not valid UTF-8 are replaced, not reported.
		return new String(data, offset, length, StandardCharsets.UTF_8);
	}

	/** The text of the bytes with each line ended by CRLF. */
	public static String toTextLines(byte[] data)
	{
		// LF and CRLF endings both become CRLF: "a\nb\r\n" gives "a\r\nb\r\n". Blank lines at the
		// end collapse into the single closing CRLF.
		return String.join("\r\n", toText(data).split("\r?\n")) + "\r\n";
	}

	public static String toFileName(byte[] data)
	{
		return toText(data);
	}

	/** The bytes as text with each byte outside printable ASCII shown as '.'. */
	public static String toPrintable(byte[] data, int offset, int length)
	{
		StringBuilder text = new StringBuilder(length);
		for (int i = offset; i < offset + length; i++)
		{
			int c = data[i] & 0xFF;
			// Only 32 to 126 are printable here; 127 and every byte from 128 up show as '.'.
			text.append(c >= 32 && c < 127 ? (char) c : '.');
		}
		return text.toString();
	}

	public static byte[] copy(byte[] data)
	{
		return data == null ? null : data.clone();
	}

	public static byte[] subArray(byte[] data, int offset, int length)
	{
		// An end past the data pads with zero bytes; an offset past it throws.
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/** The first {@code length} bytes, or all of them where there are fewer. */
	public static byte[] truncateBytes(int length, byte[] data)
	{
		// Always a new array, even when nothing is cut; null gives an empty array.
		return data == null ? new byte[0] : data.length <= length ? data.clone() : Arrays.copyOf(data, length);
	}

	/** The bytes cut or padded with zeros to {@code length}. */
	public static byte[] resizeBytes(int length, byte[] data)
	{
		// Null counts as empty, so the result is all zeros.
		return Arrays.copyOf(data == null ? new byte[0] : data, length);
	}

	public static boolean bytesEqual(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	public static String encodeHex(byte[] data)
	{
		StringBuilder text = new StringBuilder(data.length * 2);
		for (byte b : data)
		{
			// Lower-case digits, two per byte: 0xAF gives "af", whatever the byte's sign.
			text.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return text.toString();
	}

	public static byte[] decodeHex(String hex)
	{
		String digits = hex.trim();
		if (digits.length() % 2 != 0)
		{
			// An odd count gets a leading zero: "abc" gives the bytes 0x0a and 0xbc.
			digits = "0" + digits;
		}
		byte[] data = new byte[digits.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			// Each pair parses to 0..255; the cast turns 255 into -1.
			data[i] = (byte) parseHex(digits.substring(i * 2, i * 2 + 2));
		}
		return data;
	}

	public static int parseHex(String hex)
	{
		return Integer.parseInt(hex.trim(), 16);
	}

	public static long parseHexLong(String hex)
	{
		return Long.parseLong(hex.trim(), 16);
	}

	public static boolean isPem(byte[] data)
	{
		// Only the first 256 bytes are looked at; leading whitespace is allowed.
		return data != null && toText(data, 0, Math.min(data.length, 256)).trim().startsWith("-----BEGIN ");
	}

	/** The binary content of the first PEM block in the data. */
	public static byte[] decodePem(byte[] data)
	{
		String text = toText(data);
		int begin = text.indexOf("-----BEGIN ");
		int bodyStart = text.indexOf('\n', begin) + 1;
		int end = text.indexOf("-----END ", bodyStart);
		// The body starts after the line holding BEGIN; a missing BEGIN, newline or END means the
		// data is not PEM.
		if (begin < 0 || bodyStart <= 0 || end < 0)
		{
			throw new ArchiveException(271, "The data is not PEM encoded.");
		}
		// The MIME decoder skips line breaks and other characters outside the base64 alphabet.
		return Base64.getMimeDecoder().decode(text.substring(bodyStart, end));
	}

	/** The data as a PEM block with the given label, 64 characters a line. */
	public static byte[] toPem(byte[] data, String label)
	{
		// Lines break at 64 characters with LF alone, and the block ends with a newline after END.
		String body = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(data);
		return toBytes("-----BEGIN " + label + "-----\n" + body + "\n-----END " + label + "-----\n");
	}
}
