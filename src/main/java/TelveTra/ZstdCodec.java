package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.github.luben.zstd.Zstd;

/**
 * Parquet's ZSTD codec: each page is one Zstandard frame, decoded by ZstdInputStream and encoded by
 * the zstd-jni library.
 */
public class ZstdCodec implements Codec
{
	@Override
	public OutputStream wrapOutput(OutputStream output, Object state) throws Exception
	{
		// like the other codecs, a page is buffered and compressed as one frame when it is complete
		return new CompressingOutputStream(output, null)
		{
			private final ByteArrayOutputStream page = new ByteArrayOutputStream();

			@Override
			public void write(int b)
			{
				page.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len)
			{
				page.write(b, off, len);
			}

			@Override
			public void compress() throws IOException
			{
				out.write(Zstd.compress(page.toByteArray()));
				page.reset();
			}
		};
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
