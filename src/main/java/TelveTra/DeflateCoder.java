/*
 * Copies input 0 to output 0, deflating it when compress is set and inflating it otherwise, both
 * as raw deflate.
 */
package TelveTra;

import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * The 7z Deflate coder: raw deflate data, with no zlib header or trailer.
 */
class DeflateCoder extends CompressionCoder
{
	private final boolean compress;

	DeflateCoder(boolean compress)
	{
		super(262408L);
		this.compress = compress;
	}

	@Override
	public void run() throws ArchiveException
	{
		try
		{
			if (compress)
			{
				Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
				DeflaterOutputStream out = new DeflaterOutputStream(getOutput(0), deflater);
				getInput(0).transferTo(out);
				// finish writes the last block but leaves output 0 open; a deflater passed in is
				// not ended by the stream, so it is ended here.
				out.finish();
				deflater.end();
			}
			else
			{
				Inflater inflater = new Inflater(true);
				new InflaterInputStream(getInput(0), inflater).transferTo(getOutput(0));
				inflater.end();
			}
		}
		catch (IOException e)
		{
			throw new ArchiveException(e);
		}
	}
}
