/*
 * Concatenates a header byte array and a source stream into one input; a null header reads as
 * empty, and a null source as end of stream.
 */
package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a header's bytes, then the source stream, without copying either.
 */
class HeaderInputStream extends InputStream
{
	private final InputStream header;
	private final InputStream source;
	private boolean inHeader;

	HeaderInputStream(byte[] header, InputStream source)
	{
		this.header = new ByteArrayInputStream(header == null ? new byte[0] : header);
		this.source = source;
		this.inHeader = true;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		// Masks the byte to 0..255 so that a 0xFF byte is not mistaken for -1.
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return 0;
		}
		if (inHeader)
		{
			int n = header.read(b, off, len);
			if (n > 0)
			{
				return n;
			}
			// The header is exhausted, so later reads go straight to the source.
			inHeader = false;
		}
		return source == null ? -1 : source.read(b, off, len);
	}

	@Override
	public void close() throws IOException
	{
		if (source != null)
		{
			source.close();
		}
	}
}
