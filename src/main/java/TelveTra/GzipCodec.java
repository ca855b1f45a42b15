/*
 * Wraps output streams for compression and input streams in a progress stream, each with a state
 * object that the caller passes in.
 */
package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Parquet's GZIP codec: each page is one gzip member.
 */
public class GzipCodec implements Codec
{
	private final WriterOptions options;

	public GzipCodec(WriterOptions options)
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

	@Override
	public Object getState()
	{
		// Each call gives a new GzipState, so no two callers share one.
		return new GzipState();
	}

	@Override
	public Object getSettings()
	{
		return new GzipState();
	}
}
