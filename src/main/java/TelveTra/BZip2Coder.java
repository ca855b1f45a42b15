/*
 * Copies one input stream to one output: when built with compress true it encodes through
 * EncodingOutputStream, otherwise it decodes through Bz2InputStream. An IOException on either path
 * leaves run as an ArchiveException.
 */
package TelveTra;

import java.io.IOException;

/**
 * The 7z BZip2 coder: the bzip2 stream that EncodingOutputStream writes and Bz2InputStream reads.
 */
class BZip2Coder extends CompressionCoder
{
	private final boolean compress;

	BZip2Coder(boolean compress)
	{
		super(262658L);
		this.compress = compress;
	}

	@Override
	public void run() throws ArchiveException
	{
		try
		{
			if (compress)
			{
				EncodingOutputStream out = new EncodingOutputStream(getOutput(0), null, -1, 0);
				byte[] buffer = new byte[1 << 16];
				// Reads in 64 KiB chunks until read gives 0 or -1. Only after that does finish end
				// the encoded stream.
				for (int n; (n = getInput(0).read(buffer, 0, buffer.length)) > 0;)
				{
					out.writeData(buffer, 0, n);
				}
				out.finish();
			}
			else
			{
				new Bz2InputStream(getInput(0), 0).transferTo(getOutput(0));
			}
		}
		catch (IOException e)
		{
			throw new ArchiveException(e);
		}
	}
}
