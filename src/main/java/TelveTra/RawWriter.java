package TelveTra;

import java.io.OutputStream;

/**
 * The bzip2 writer for data of unknown size: always 900 KB blocks.
 */
class RawWriter extends Encoder
{
	RawWriter(OutputStream stream, ArchiveOptions opts)
	{
		// -1 is passed to Encoder as the size, meaning the size is unknown.
		super(stream, opts, -1);
	}
}
