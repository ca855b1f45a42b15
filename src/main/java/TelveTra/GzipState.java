package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The state of the GZIP codec: decodes a gzip stream from an input stream and hands the decoded
 * bytes to its listeners block by block (run), or gzips a byte array to an output stream
 * (compress). Settings are given as Name=Value text.
 */
public class GzipState
{
	private static final int BLOCK = 8192;

	private InputStream inputStream;
	private byte[] input;
	private OutputStream output;
	private final ArrayList<DataListener> listeners = new ArrayList<DataListener>();
	private boolean closeAfterCompress = true;
	private volatile boolean interrupted;

	/** Forgets the input, output and listeners of the last run. */
	public void reset()
	{
		inputStream = null;
		input = null;
		output = null;
		listeners.clear();
		interrupted = false;
		closeAfterCompress = true;
	}

	public void setInputStream(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	public void setInput(byte[] input)
	{
		this.input = input;
	}

	public void setOutput(OutputStream output)
	{
		this.output = output;
	}

	public void addDataListener(DataListener listener)
	{
		listeners.add(listener);
	}

	/** Sets the one listener that receives the blocks of the next run. */
	public void setListener(ColumnValueSink listener)
	{
		listeners.clear();
		addDataListener(listener);
	}

	/** Takes one Name=Value setting; CloseStreamAfterCompress is the one that changes anything. */
	public void configure(String setting)
	{
		int eq = setting.indexOf('=');
		if (eq > 0 && setting.substring(0, eq).trim().equalsIgnoreCase("CloseStreamAfterCompress"))
			closeAfterCompress = StringUtils2.toBoolean(setting.substring(eq + 1).trim(), true);
	}

	public void setOptions(String options)
	{
		configure(options);
	}

	/** Checks that there is something to decode. */
	public void prepare() throws IOException
	{
		if (inputStream == null && input == null)
			throw new IOException("No input to decompress");
	}

	/** Decodes the whole input, or until interrupted, passing each block to the listeners. */
	public void run() throws IOException
	{
		InputStream source = inputStream != null ? inputStream : new ByteArrayInputStream(input);
		GZIPInputStream gzip = new GZIPInputStream(source, BLOCK);
		byte[] block = new byte[BLOCK];
		long offset = 0;
		int n;
		while (!interrupted && (n = gzip.read(block, 0, block.length)) > 0)
		{
			byte[] chunk = java.util.Arrays.copyOf(block, n);
			for (DataListener listener : listeners)
				listener.writeBinary(chunk, null, offset, n);
			offset += n;
		}
	}

	/** Stops a run after the block being handed out. */
	public void interrupt()
	{
		interrupted = true;
	}

	/** Gzips the input to the output. */
	public void compress() throws IOException
	{
		if (input == null || output == null)
			throw new IOException("No input or output to compress");
		GZIPOutputStream gzip = new GZIPOutputStream(new UnclosingStream(output), BLOCK);
		gzip.write(input);
		gzip.finish();
		gzip.close();
		if (closeAfterCompress)
			output.close();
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
