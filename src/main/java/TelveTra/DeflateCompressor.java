/*
 * Wraps a raw Deflater behind the Compressor calls: setInput feeds data, deflate pulls output, and
 * flush switches deflate to SYNC_FLUSH until the flush completes.
 */
package TelveTra;

import java.util.zip.Deflater;

/**
 * Raw deflate (RFC 1951) through java.util.zip, with sync flushes.
 */
class DeflateCompressor implements Compressor
{
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private boolean flushing;
	/**
	 * Starts true since nothing has been fed yet; any new input clears it.
	 */
	private boolean flushed = true;

	@Override
	public void setInput(byte[] data, int offset, int length)
	{
		deflater.setInput(data, offset, length);
		flushed = false;
	}

	@Override
	public boolean needsInput()
	{
		return deflater.needsInput();
	}

	@Override
	public int deflate(byte[] target, int offset, int length)
	{
		int count = deflater.deflate(target, offset, length, flushing ? Deflater.SYNC_FLUSH : Deflater.NO_FLUSH);
		// a flush is complete when it no longer fills the output space
		if (flushing && count < length)
		{
			flushing = false;
			flushed = true;
		}
		return count;
	}

	@Override
	public void flush()
	{
		// From now on deflate asks for SYNC_FLUSH; with 4096 bytes of space, a call that writes
		// 300 ends the flush and sets flushed.
		flushing = true;
		flushed = false;
	}

	@Override
	public boolean flushed()
	{
		return flushed;
	}

	@Override
	public int readFlushed(byte[] target, int offset, int length)
	{
		return deflate(target, offset, length);
	}

	@Override
	public void finish()
	{
		deflater.finish();
	}

	@Override
	public boolean finished()
	{
		return deflater.finished();
	}
}
