/*
 * Serves Parquet's SNAPPY pages: output is wrapped in CompressingOutputStream and input in
 * ProgressStream, each given the state object passed in.
 */
package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Parquet's SNAPPY codec: each page is one raw Snappy block.
 */
public class SnappyCodec implements Codec
{
	private final WriterOptions options;

	public SnappyCodec(WriterOptions options)
	{
		this.options = options;
	}

	@Override
	public OutputStream wrapOutput(OutputStream output, Object state)
	{
		return new CompressingOutputStream(output, state);
	}

	@Override
	public InputStream wrapInput(InputStream input, Object state) throws Exception
	{
		return new ProgressStream(input, state, 1);
	}

	/**
	 * Each call builds a new SnappyState, so callers never share one; getSettings does the same.
	 */
	@Override
	public Object getState()
	{
		return new SnappyState();
	}

	@Override
	public Object getSettings()
	{
		return new SnappyState();
	}
}
