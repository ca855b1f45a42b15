package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The state of the SNAPPY codec: decodes one raw Snappy block from an input stream and hands the
 * decoded bytes to its listeners block by block (run), or writes a byte array as a raw Snappy
 * block (compress). Settings are given as Name=Value text.
 */
public class SnappyState
{
	private static final int BLOCK = 8192;

	private InputStream inputStream;
	private byte[] input;
	private OutputStream output;
	private final ArrayList<StatusListener> listeners = new ArrayList<StatusListener>();
	private boolean closeAfterCompress = true;
	private volatile boolean interrupted;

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

	public void addStatusListener(StatusListener listener)
	{
		listeners.add(listener);
	}

	/** Sets the one listener that receives the blocks of the next run. */
	public void setListener(StatusListener listener)
	{
		listeners.clear();
		addStatusListener(listener);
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

	public void prepare() throws IOException
	{
		if (inputStream == null && input == null)
			throw new IOException("No input to decompress");
	}

	/** Decodes the block, or until interrupted, passing each piece to the listeners. */
	public void run() throws IOException
	{
		InputStream source = inputStream != null ? inputStream : new ByteArrayInputStream(input);
		SnappyBlockInputStream snappy = new SnappyBlockInputStream(source);
		byte[] block = new byte[BLOCK];
		long offset = 0;
		int n;
		while (!interrupted && (n = snappy.read(block, 0, block.length)) > 0)
		{
			byte[] chunk = java.util.Arrays.copyOf(block, n);
			for (StatusListener listener : listeners)
				listener.writeBinary(chunk, null, offset, n);
			offset += n;
		}
	}

	public void interrupt()
	{
		interrupted = true;
	}

	/**
	 * Writes the input as a raw Snappy block: the varint length, then the bytes as literals of at
	 * most 64 KB each.
	 */
	public void compress() throws IOException
	{
		if (input == null || output == null)
			throw new IOException("No input or output to compress");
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
		if (closeAfterCompress)
			output.close();
	}
}
