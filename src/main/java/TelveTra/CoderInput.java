package TelveTra;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stream a compression coder reads, buffered: the unread bytes lie between getPosition() and
 * getLimit() of getBuffer(). Errors of the source come back as ArchiveException.
 */
class CoderInput extends InputStream implements ByteSource
{
	private final InputStream source;
	private final byte[] buffer = new byte[8192];
	private int position;
	private int limit;

	CoderInput(InputStream source)
	{
		this.source = source;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	public int getPosition()
	{
		return position;
	}

	public int getLimit()
	{
		return limit;
	}

	@Override
	public int read(byte[] target, int offset, int length)
	{
		// The buffer is refilled only once it is drained. A read never spans a refill, so it may
		// return fewer than length bytes.
		if (position == limit)
		{
			try
			{
				int count = source.read(buffer, 0, buffer.length);
				// A count of 0 also ends the stream. position and limit are left unchanged.
				if (count <= 0)
				{
					return -1;
				}
				position = 0;
				limit = count;
			}
			catch (IOException e)
			{
				throw new ArchiveException(e);
			}
		}
		int count = Math.min(length, limit - position);
		System.arraycopy(buffer, position, target, offset, count);
		position += count;
		return count;
	}

	@Override
	public int read()
	{
		byte[] one = new byte[1];
		// The mask makes byte 0xFF return 255 rather than the -1 end marker.
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
	}
}
