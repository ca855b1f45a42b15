package TelveTra;

/**
 * Writes the descriptions of codecs.
 */
final class CodecUtil
{
	private CodecUtil()
	{
	}

	/**
	 * The five LZMA property bytes of the default lc, lp and pb and the dictionary size, little
	 * endian.
	 */
	static void writeProps(CodecBuffer buffer, int dictSize)
	{
		buffer.add((byte) LzmaEncoder.Settings.DEFAULT_PROPS);
		// The dictionary size is written low byte first. For example, 0x00100000 gives 00 00 10
		// 00.
		for (int shift = 0; shift < 32; shift += 8)
		{
			buffer.add((byte) (dictSize >>> shift));
		}
	}
}
