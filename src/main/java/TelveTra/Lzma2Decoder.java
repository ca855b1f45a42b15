package TelveTra;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The 7z LZMA2 coder that decompresses: chunks of LZMA data, each with its own range coder and
 * sizes, and uncompressed chunks, up to a zero control byte. A chunk's control byte tells what is
 * reset: 0x01 and 0xE0 and up the dictionary, 0xC0 and up new properties, 0xA0 and up the state.
 */
class Lzma2Decoder extends CompressionCoder
{
	Lzma2Decoder()
	{
		super(33L);
	}

	@Override
	public void run() throws ArchiveException
	{
		CoderOutput output = getOutput(0);
		DataInputStream in = new DataInputStream(getInput(0));
		SlidingWindow window = new SlidingWindow();
		Chunk chunk = new Chunk();
		LzmaDecoder lzma = null;
		boolean needDictReset = true;
		boolean needProps = true;
		try
		{
			for (int control = in.readUnsignedByte(); control != 0x00; control = in.readUnsignedByte())
			{
				// 0x01 and 0xE0 and up reset the dictionary, so the next LZMA chunk must bring
				// properties.
				if (control >= 0xE0 || control == 0x01)
				{
					needProps = true;
					needDictReset = false;
				}
				else if (needDictReset)
				{
					// The first chunk must reset the dictionary.
					throw new CorruptDataException();
				}
				if (control >= 0x80)
				{
					// Unpacked size is the low 5 bits of control and 16 more bits, plus 1; e.g.
					// control 0x81 with 0x0000 gives 65537.
					int size = ((control & 0x1F) << 16) + in.readUnsignedShort() + 1;
					// Packed size is stored minus 1.
					chunk.data = new byte[in.readUnsignedShort() + 1];
					int props = control >= 0xC0 ? in.readUnsignedByte() : -1;
					in.readFully(chunk.data);
					chunk.pos = 0;
					if (props >= 0)
					{
						// Properties are (pb * 5 + lp) * 9 + lc, below 225; e.g. 93 gives lc 3, lp
						// 0, pb 2.
						if (props >= 9 * 5 * 5)
						{
							throw new CorruptDataException();
						}
						needProps = false;
						lzma = new LzmaDecoder(window, new RangeDecoder(chunk), props % 9, props / 9 % 5, props / 45);
					}
					else if (needProps)
					{
						throw new CorruptDataException();
					}
					else
					{
						if (control >= 0xA0)
						{
							lzma.reset();
						}
						// Without new properties only the range coder restarts, now reading this
						// chunk's bytes.
						lzma.rangeDecoder.start();
					}
					window.setLimit(size);
					lzma.decode();
					// Every packed byte of the chunk must be used.
					if (chunk.pos != chunk.data.length)
					{
						throw new CorruptDataException();
					}
				}
				else if (control > 0x02)
				{
					// Controls 0x03 to 0x7F are not defined.
					throw new CorruptDataException();
				}
				else
				{
					byte[] raw = new byte[in.readUnsignedShort() + 1];
					in.readFully(raw);
					// Uncompressed chunks also pass through the window so later LZMA chunks can
					// refer to them.
					window.setLimit(raw.length);
					window.write(raw, 0, raw.length);
				}
				// Drained after every chunk, so the window holds no unwritten output.
				Lzma1Decoder.drain(window, output);
			}
		}
		catch (IOException e)
		{
			throw new ArchiveException(e);
		}
	}

	/**
	 * The compressed bytes of one chunk, read by the range decoder.
	 */
	private static final class Chunk extends InputStream
	{
		byte[] data;
		int pos;

		@Override
		public int read()
		{
			return pos < data.length ? data[pos++] & 0xFF : -1;
		}
	}
}
