package TelveTra;

import java.io.IOException;

/**
 * The 7z LZMA coder that decompresses. 7z writes no end marker: the output's expected size tells
 * where the stream ends, so it must be known.
 */
class Lzma1Decoder extends CompressionCoder
{
	private final LzmaEncoder.Settings settings = new LzmaEncoder.Settings();

	Lzma1Decoder()
	{
		super(196865L);
	}

	@Override
	public void setProperties(byte[] properties)
	{
		settings.read(properties);
	}

	@Override
	public void run() throws ArchiveException
	{
		CoderOutput output = getOutput(0);
		long size = output.getExpectedSize();
		// 7z gives no end marker, so without a positive size the decoder can't tell where to stop.
		if (size <= 0)
		{
			throw new ArchiveException("The unpacked size of the LZMA data is not known");
		}
		SlidingWindow window = new SlidingWindow();
		// The limit stops decoding after exactly size bytes.
		window.setLimit(size);
		try
		{
			new LzmaDecoder(window, new RangeDecoder(getInput(0)), settings.lc, settings.lp, settings.pb).decode();
		}
		catch (IOException e)
		{
			throw new ArchiveException(e);
		}
		// Output is written only after decode returns.
		drain(window, output);
	}

	/**
	 * Writes the bytes the window holds that were not read yet.
	 */
	static void drain(SlidingWindow window, CoderOutput output)
	{
		// Copies in 64 KiB pieces until read gives 0 or less.
		byte[] piece = new byte[1 << 16];
		for (int n; (n = window.read(piece, 0, piece.length)) > 0;)
		{
			output.write(piece, 0, n);
		}
	}
}
