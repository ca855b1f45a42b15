package TelveTra;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Output stream that deflates what is written to it (raw deflate, RFC 1951) into target, between
 * the header and trailer its subclass writes.
 */
abstract class DeflateOutputStream extends OutputStream
{
	protected OutputStream target;
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	/**
	 * Each drain moves at most this many bytes to target.
	 */
	private final byte[] buffer = new byte[4096];
	private boolean headerWritten;
	private boolean finished;

	DeflateOutputStream(OutputStream target)
	{
		this.target = target;
	}

	protected abstract void writeHeader() throws IOException;

	protected abstract void writeTrailer() throws IOException;

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		if (finished)
		{
			throw new IOException("Write after finish");
		}
		startOnce();
		deflater.setInput(b, off, len);
		// NO_FLUSH may consume input without giving output, so drain until all of b has been taken
		// in.
		while (!deflater.needsInput())
		{
			drain(Deflater.NO_FLUSH);
		}
	}

	private void startOnce() throws IOException
	{
		if (!headerWritten)
		{
			// The header goes out before any deflate data, even for an empty stream that is only
			// flushed or finished.
			headerWritten = true;
			writeHeader();
		}
	}

	private int drain(int mode) throws IOException
	{
		int n = deflater.deflate(buffer, 0, buffer.length, mode);
		target.write(buffer, 0, n);
		return n;
	}

	@Override
	public void flush() throws IOException
	{
		if (!finished)
		{
			startOnce();
			// a full buffer means more flushed output may be pending
			int n;
			do
			{
				n = drain(Deflater.SYNC_FLUSH);
			}
			while (n == buffer.length);
		}
		// Also after finish, so flush still reaches target.
		target.flush();
	}

	/**
	 * Ends the deflate data and writes the trailer; the target stays open.
	 */
	public void finish() throws IOException
	{
		if (!finished)
		{
			startOnce();
			deflater.finish();
			while (!deflater.finished())
			{
				drain(Deflater.NO_FLUSH);
			}
			// From here writes throw and flush only flushes target; repeated finish and close do
			// nothing more.
			finished = true;
			// Ended only after every byte is drained; the trailer follows the deflate data.
			deflater.end();
			writeTrailer();
		}
	}

	@Override
	public void close() throws IOException
	{
		finish();
		// Unlike finish, close also closes target.
		target.close();
	}
}
