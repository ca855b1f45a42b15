package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Parquet's ZSTD codec: each page is one Zstandard frame, decoded by ZstdInputStream. There is no
 * Zstandard encoder here, so pages can't be written with it.
 */
public class ZstdCodec implements Codec
{
	@Override
	public OutputStream wrapOutput(OutputStream output, Object state) throws Exception
	{
		throw new Exception("Compression 'ZSTD' is supported for reading only; use SNAPPY or GZIP to write.");
	}

	@Override
	public InputStream wrapInput(InputStream input, Object state)
	{
		return new ZstdInputStream(input);
	}

	@Override
	public Object getState()
	{
		return null;
	}

	@Override
	public Object getSettings()
	{
		return null;
	}
}
