package TelveTra;

import java.io.File;

/**
 * Constants related to the handling of lines and files.
 */
public class LineConstants
{
	/**
	 * 0 length byte.
	 */
	public final static byte[] EMPTY_BYTES = new byte[0];

	/**
	 * 0 length char.
	 */
	public final static char[] EMPTY_CHARS = new char[0];

	/**
	 * The carriage return character.
	 */
	public final static byte[] CR = new byte[]{(byte)'\r'};

	/**
	 * The line feed character.
	 */
	public final static byte[] LF = new byte[]{(byte)'\n'};

	/**
	 * The space character. 
	 */
	public final static byte[] SPACE = new byte[]{(byte)' '};

	/**
	 * The tab character. 
	 */
	public final static byte[] TAB = new byte[]{(byte)'\t'};

	/**
	 * The carriage return / line feed sequence.
	 */
	public final static byte[] CRLF = new byte[]{(byte)'\r', (byte)'\n'};

	/**
	 * The CRLF twice sequence.
	 */
	public final static byte[] CRLF_TWICE = new byte[]{(byte)'\r',(byte)'\n',(byte)'\r',(byte)'\n'};

	/**
	 * The file separator.
	 */
	public final static String FILE_SEPARATOR = File.separator;

	/**
	 * The line separator.
	 */
	public final static String LINE_SEPARATOR = lineSeparator();

	/**
	 * The default line separator, as a byte array.
	 */
	public final static byte[] LINE_SEPARATOR_BYTES =
			CryptoUtil.toBytes(LineConstants.LINE_SEPARATOR);

	/**
	 * The Java version for the current VM: "JDK" followed by the part of
	 * the version after its first dot.
	 */
	public final static String JDK_VERSION = jdkVersion();

	/**
	 * Returns the platform specific line separator.
	 * 
	 * @return String
	 */
	public static String lineSeparator()
	{
		// "\r\n" is used only if the property is not set.
		return System.getProperty("line.separator", "\r\n");
	}

	/**
	 * Returns the Java version for the current VM.
	 * 
	 * @return String
	 */
	public static String jdkVersion()
	{
		String version = System.getProperty("java.version", "1.1");
		return "JDK" + version.substring(version.indexOf(".") + 1);
	}

}
