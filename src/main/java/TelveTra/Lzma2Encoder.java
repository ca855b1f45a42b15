package TelveTra;

import java.io.IOException;

/**
 * The 7z LZMA2 coder that compresses: LZMA chunks of at most 2 MiB unpacked and 64 KiB packed,
 * the first resetting the dictionary and giving the properties, then a zero byte. The property
 * byte is the dictionary size code: (2 | (code & 1)) << (code / 2 + 11) bytes.
 */
class Lzma2Encoder extends CompressionCoder
{
	private final LzmaEncoder.Settings settings = new LzmaEncoder.Settings();

	Lzma2Encoder()
	{
		super(33L);
	}

	@Override
	public void setProperties(byte[] properties)
	{
		// Empty properties keep the default dictionary size.
		if (properties.length > 0)
		{
			int code = properties[0] & 0xFF;
			// Codes above 36 are refused; e.g. code 0 gives 2 << 11 = 4096 bytes, code 1 gives 3
			// << 11 = 6144.
			if (code > 36)
			{
				throw new ArchiveException("Not supported LZMA2 dictionary size code: " + code);
			}
			settings.dictSize = (2 | (code & 1)) << (code / 2 + 11);
		}
	}

	@Override
	public void run() throws ArchiveException
	{
		CoderInput input = getInput(0);
		CoderOutput output = getOutput(0);
		RangeEncoder2 rc = new RangeEncoder2(1 << 16);
		GreedyMatchFinder lzma = new GreedyMatchFinder(rc, settings.lc, settings.lp, settings.pb, settings.dictSize, 0,
				LzmaEncoder.NICE_LENGTH, 0, 0);
		byte[] data = new byte[1 << 16];
		// dictionary reset, state reset and properties first; later chunks go on from the last
		int control = 0xE0;
		long pending = 0;
		try
		{
			for (int n; (n = input.read(data, 0, data.length)) > 0;)
			{
				for (int offset = 0; offset < n;)
				{
					int used = lzma.buffer.fillWindow(data, offset, n - offset);
					offset += used;
					// pending counts bytes taken in but not yet written out in a chunk.
					pending += used;
					if (lzma.encodeChunk())
					{
						pending -= writeChunk(lzma, rc, control, output);
						// Only the first chunk resets and gives properties; later ones use 0x80
						// and keep the state.
						control = 0x80;
					}
				}
			}
			lzma.buffer.setFinishing();
			// After input ends, chunks are written until every pending byte is out.
			while (pending > 0)
			{
				lzma.encodeChunk();
				pending -= writeChunk(lzma, rc, control, output);
				control = 0x80;
			}
		}
		catch (IOException e)
		{
			throw new ArchiveException(e);
		}
		// The zero control byte ends the LZMA2 stream.
		output.write(0x00);
	}

	/**
	 * Writes the chunk coded so far with its header and returns its unpacked size.
	 */
	private int writeChunk(LzmaEncoderBase lzma, RangeEncoder2 rc, int control, CoderOutput output)
		throws IOException
	{
		// Sizes are stored minus 1: 65536 unpacked bytes are written as 0xFFFF.
		int unpacked = lzma.getUncompressedSize() - 1;
		int packed = rc.flush() - 1;
		// Bits 16 to 20 of the unpacked size go into the control byte's low 5 bits.
		output.write(control | unpacked >>> 16);
		output.write(unpacked >>> 8);
		output.write(unpacked);
		output.write(packed >>> 8);
		output.write(packed);
		// Only the first chunk (0xE0) carries the properties byte.
		if (control >= 0xC0)
		{
			output.write((settings.pb * 5 + settings.lp) * 9 + settings.lc);
		}
		rc.writeTo(output);
		rc.reset();
		lzma.resetUncompressedSize();
		return unpacked + 1;
	}
}
