package TelveTra;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream a compression coder writes, counting the bytes it takes. The expected size is the
 * unpacked size the archive names, 0 when unknown. Only a file output can be positioned.
 */
class CoderOutput extends OutputStream implements PositionalOutput
{
	private final OutputStream stream;
	private final long expectedSize;
	private long position;
	private long length;
	private long processed;

	CoderOutput(OutputStream stream, long expectedSize)
	{
		this.stream = stream;
		this.expectedSize = expectedSize;
	}

	@Override
	public void write(byte[] b, int off, int len)
	{
		try
		{
			stream.write(b, off, len);
		}
		catch (IOException e)
		{
			throw new ArchiveException(e);
		}
		// processed counts every byte, including rewritten ones. length is the highest position
		// reached. For example, writing 100 bytes, then setPosition(10), then writing 5 gives
		// position 15, length 100 and processed 105.
		position += len;
		processed += len;
		length = Math.max(length, position);
	}

	@Override
	public void write(int b)
	{
		write(new byte[] {(byte) b}, 0, 1);
	}

	public long getPosition()
	{
		return position;
	}

	public void setPosition(long pos)
	{
		// Staying at the same position is accepted for any stream. Only an actual move needs a
		// file.
		if (pos == position)
		{
			return;
		}
		if (!(stream instanceof FileOutputStream))
		{
			throw new ArchiveException("The coder output can not be positioned");
		}
		try
		{
			((FileOutputStream) stream).getChannel().position(pos);
		}
		catch (IOException e)
		{
			throw new ArchiveException(e);
		}
		// position is updated only after the channel has moved, so a failure leaves it unchanged.
		position = pos;
	}

	public long getLength()
	{
		return length;
	}

	public OutputStream getStream()
	{
		return stream;
	}

	public long getExpectedSize()
	{
		return expectedSize;
	}

	/** Bytes written so far, wherever they went. */
	public long getProcessedSize()
	{
		return processed;
	}
}
