package TelveTra;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that inflates raw deflate data read from another stream. When the deflate data
 * ends, verifyChecksum reads and checks the format's trailer through readTrailer.
 */
abstract class InflaterStream extends InputStream
{
	protected InputStream input;
	protected long bytesRead;
	private final Inflater2 inflater;
	private final byte[] buffer;
	private int bufferEnd;
	private boolean ended;

	InflaterStream(InputStream input, Inflater2 inflater, int bufferSize)
	{
		this.input = input;
		this.inflater = inflater;
		this.buffer = new byte[bufferSize];
	}

	protected abstract void verifyChecksum() throws IOException;

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return 0;
		}
		// The ended flag makes verifyChecksum run once, and later reads just return −1.
		while (!ended)
		{
			if (inflater.finished())
			{
				ended = true;
				verifyChecksum();
				break;
			}
			if (inflater.needsInput())
			{
				// Input is requested only when the inflater has used all it was given.
				int n = input.read(buffer, 0, buffer.length);
				if (n < 0)
				{
					// The stream ending before the deflate data does is an error, never a quiet
					// end.
					throw new EOFException("Unexpected end of deflate data");
				}
				// bytesRead counts compressed bytes, trailer included.
				bytesRead += n;
				// The fill length is kept so readTrailer can find the unused bytes at the end of
				// the buffer.
				bufferEnd = n;
				inflater.setInput(buffer, 0, n);
			}
			// A count of 0 means more input is needed or the data has ended, and the loop checks
			// which.
			int count = inflater.inflate(b, off, len);
			if (count > 0)
			{
				return count;
			}
		}
		return -1;
	}

	/**
	 * Reads the size bytes that follow the deflate data: first those the inflater was given but
	 * did not use, then from the stream.
	 */
	protected byte[] readTrailer(int size) throws IOException
	{
		byte[] trailer = new byte[size];
		int unused = Math.min(inflater.getTrailing(), size);
		// For example, if 100 bytes were read and the data ended after 92, 8 are unused and
		// copying starts at 92. Unused bytes beyond size stay uncopied.
		System.arraycopy(buffer, bufferEnd - inflater.getTrailing(), trailer, 0, unused);
		int filled = unused;
		while (filled < size)
		{
			int n = input.read(trailer, filled, size - filled);
			if (n < 0)
			{
				throw new EOFException("Unexpected end of stream in trailer");
			}
			bytesRead += n;
			filled += n;
		}
		return trailer;
	}

	@Override
	public void close() throws IOException
	{
		// This closes the underlying stream.
		input.close();
	}
}
