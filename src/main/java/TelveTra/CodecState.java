package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The state a page codec runs with: decodes an input stream and hands the decoded bytes to its
 * listeners block by block (run), or encodes a byte array to an output stream (compress).
 * Settings are given as Name=Value text.
 */
public abstract class CodecState
{
	/**
	 * This is the size of the blocks run hands to listeners. A block may be shorter if the decoder
	 * returns fewer bytes.
	 */
	private static final int BLOCK = 8192;

	private InputStream inputStream;
	protected byte[] input;
	protected OutputStream output;
	private final ArrayList<DataListener> listeners = new ArrayList<DataListener>();
	/**
	 * The default is true, and reset restores it.
	 */
	private boolean closeAfterCompress = true;
	/**
	 * volatile so that interrupt, called from another thread, is seen by the loop in run.
	 */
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

	protected void listen(DataListener listener)
	{
		listeners.add(listener);
	}

	/** Makes a listener the one that receives the blocks of the next run. */
	protected void listenOnly(DataListener listener)
	{
		listeners.clear();
		listen(listener);
	}

	/** Takes one Name=Value setting; CloseStreamAfterCompress is the one that changes anything. */
	public void configure(String setting)
	{
		int eq = setting.indexOf('=');
		// eq > 0 skips text with no '=' or with an empty name. The name is trimmed and compared
		// ignoring case. Any other name is silently ignored.
		if (eq > 0 && setting.substring(0, eq).trim().equalsIgnoreCase("CloseStreamAfterCompress"))
			closeAfterCompress = StringUtils2.toBoolean(setting.substring(eq + 1).trim(), true);
	}

	public void setOptions(String options)
	{
		// The whole options text is taken as one setting, so only a single Name=Value pair is
		// read.
		configure(options);
	}

	/** Checks that there is something to decode. */
	public void prepare() throws IOException
	{
		if (inputStream == null && input == null)
			throw new IOException("No input to decompress");
	}

	/** The decoded form of a compressed stream. */
	protected abstract InputStream decoder(InputStream source) throws IOException;

	/** Writes the input, encoded, to the output. */
	protected abstract void encode() throws IOException;

	/** Decodes the whole input, or until interrupted, passing each block to the listeners. */
	public void run() throws IOException
	{
		// An input stream takes precedence over a byte array when both are set.
		InputStream decoded = decoder(inputStream != null ? inputStream : new ByteArrayInputStream(input));
		byte[] block = new byte[BLOCK];
		long offset = 0;
		int n;
		// interrupted is checked before each read, so the block already read is still handed out.
		// A read of 0 ends the run just like end of stream.
		while (!interrupted && (n = decoded.read(block, 0, block.length)) > 0)
		{
			// The copy is exactly n long and is shared by all listeners. The block buffer is
			// reused by the next read.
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

	/** Encodes the input to the output, and closes the output unless CloseStreamAfterCompress is false. */
	public void compress() throws IOException
	{
		// compress works only from the byte array. An input stream set with setInputStream is not
		// used here.
		if (input == null || output == null)
			throw new IOException("No input or output to compress");
		encode();
		if (closeAfterCompress)
			output.close();
	}
}
