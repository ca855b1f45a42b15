/*
 * Holds LZMA header fields with defaults; forDictSize replaces the dictionary size and takes the
 * method name from CompressionNames for that size.
 */
package TelveTra;

class LzmaHeader
{
	String methodName = "LZMA";
	int majorVersion = 1;
	int minorVersion = 1;
	long dictSize = 196865;
	byte[] props = DefaultData.EMPTY_BYTES;

	public static LzmaHeader forDictSize(long dictSize)
	{
		LzmaHeader header = new LzmaHeader();
		header.dictSize = dictSize;
		header.methodName = CompressionNames.codecName(dictSize);
		return header;
	}
}
