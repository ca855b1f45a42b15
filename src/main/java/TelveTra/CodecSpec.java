package TelveTra;

/**
 * A page compression codec by name: UNCOMPRESSED, SNAPPY, GZIP or ZSTD as the column chunk
 * metadata names it, mapped to the codec class name PageCodecRegistry knows.
 */
public class CodecSpec
{
	private final String name;
	private final String codecName;

	private CodecSpec(String name, String codecName)
	{
		this.name = name;
		this.codecName = codecName;
	}

	/**
	 * A spec from its codec class name (null for none), its metadata name and its file extension,
	 * as CompressedWriter names the uncompressed default. The extension is not kept.
	 */
	public CodecSpec(String codecName, String name, String extension)
	{
		// The argument order differs from the private constructor: codecName comes first here and
		// name second.
		this(name, codecName);
	}

	/** The spec of a compression name (ignoring case); UNCOMPRESSED, NONE, empty or null give no codec. */
	public static CodecSpec fromName(String name) throws Exception
	{
		// The name is trimmed and upper-cased before matching, so " gzip " gives GZIP. Null
		// becomes "" and so gives UNCOMPRESSED.
		String upper = name == null ? "" : name.trim().toUpperCase();
		switch (upper)
		{
		case "":
		case "NONE":
		case "UNCOMPRESSED":
			// NONE and empty give the name UNCOMPRESSED, so all three compare equal.
			return new CodecSpec("UNCOMPRESSED", null);
		case "SNAPPY":
			return new CodecSpec(upper, "SnappyCodec");
		case "GZIP":
			return new CodecSpec(upper, "GZIPCodec");
		case "ZSTD":
			return new CodecSpec(upper, "ZSTDCodec");
		default:
			throw new Exception("Compression '" + name + "' is not supported yet in this driver.");
		}
	}

	/** The name the Parquet metadata uses, as SNAPPY. */
	public String getName()
	{
		return name;
	}

	/** The codec class name, or null for no compression. */
	public String getCodecName()
	{
		return codecName;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality and hashCode use only the metadata name. The codec class name is not compared.
		return o instanceof CodecSpec && ((CodecSpec) o).name.equals(name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
