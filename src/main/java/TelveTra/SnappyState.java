package TelveTra;

import java.io.IOException;
import java.io.InputStream;

/**
 * The state of the SNAPPY codec: decodes one raw Snappy block, or writes a byte array as one.
 */
public class SnappyState extends CodecState
{
	public void addStatusListener(StatusListener listener)
	{
		listen(listener);
	}

	/** Sets the one listener that receives the blocks of the next run. */
	public void setListener(StatusListener listener)
	{
		listenOnly(listener);
	}

	@Override
	protected InputStream decoder(InputStream source)
	{
		return new SnappyBlockInputStream(source);
	}

	/**
	 * Writes the input as a raw Snappy block: the varint length, then the bytes as literals of at
	 * most 64 KB each.
	 */
	@Override
	protected void encode() throws IOException
	{
		VarIntUtil.writeVarInt(input.length, output);
		for (int start = 0; start < input.length; start += 65536)
		{
			int len = Math.min(65536, input.length - start);
			int n = len - 1;
			if (n < 60)
			{
				output.write(n << 2);
			}
			else if (n < 256)
			{
				output.write(60 << 2);
				output.write(n);
			}
			else
			{
				output.write(61 << 2);
				output.write(n & 0xFF);
				output.write(n >>> 8);
			}
			output.write(input, start, len);
		}
	}
}
