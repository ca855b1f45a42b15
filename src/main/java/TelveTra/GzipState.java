package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The state of the GZIP codec: decodes a gzip stream, or gzips a byte array.
 */
public class GzipState extends CodecState
{
	/**
	 * Buffer size in bytes for both the gzip reader and the gzip writer.
	 */
	private static final int BLOCK = 8192;

	public void addDataListener(DataListener listener)
	{
		listen(listener);
	}

	/** Sets the one listener that receives the blocks of the next run. */
	public void setListener(ColumnValueSink listener)
	{
		// Replaces any listeners added before instead of adding to them.
		listenOnly(listener);
	}

	@Override
	protected InputStream decoder(InputStream source) throws IOException
	{
		return new GZIPInputStream(source, BLOCK);
	}

	/** Gzips the input to the output. */
	@Override
	protected void encode() throws IOException
	{
		// The wrapper keeps output open when the gzip stream is closed.
		GZIPOutputStream gzip = new GZIPOutputStream(new UnclosingStream(output), BLOCK);
		gzip.write(input);
		// finish writes the gzip trailer; without it the member would be incomplete.
		gzip.finish();
		gzip.close();
	}

	/** Passes writes on and leaves the stream open on close. */
	static class UnclosingStream extends OutputStream
	{
		private final OutputStream out;

		UnclosingStream(OutputStream out)
		{
			this.out = out;
		}

		@Override
		public void write(int b) throws IOException
		{
			out.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
		}

		@Override
		public void flush() throws IOException
		{
			out.flush();
		}
	}
}
