/*
 * Decodes one raw Snappy block lazily. The first read pulls the whole source into memory and reads
 * the varint length unless readHeader already did. It then walks the tag bytes, sending literals
 * and copies into a SlidingWindow whose limit is that length. Later reads drain the window, and a
 * read that gets nothing from it reports end of stream. Truncated, malformed or mis-sized input
 * throws ArchiveException.
 */
package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one raw Snappy block (the format of Parquet's SNAPPY pages and of the chunks of the
 * framing format): a varint uncompressed length, then literals and back-references written into a
 * SlidingWindow limited to that length.
 */
class SnappyBlockInputStream extends InputStream
{
	private final InputStream source;
	/**
	 * Stays -1 until readHeader runs, so decode reads the header only when the caller has not
	 * already done so.
	 */
	private long uncompressedLength = -1;
	private SlidingWindow window;

	SnappyBlockInputStream(InputStream source)
	{
		this.source = source;
	}

	/**
	 * Reads the varint uncompressed length that starts a block.
	 */
	public void readHeader() throws IOException
	{
		long value = 0;
		// Seven bits per byte, low group first, with 0x80 meaning more follows. For example, 0xFE
		// 0x03 gives 126 + (3 << 7) = 510. Shifts 0 to 28 allow five bytes, and a sixth byte is
		// rejected.
		for (int shift = 0; ; shift += 7)
		{
			int b = source.read();
			if (b < 0)
			{
				throw new ArchiveException("Snappy format error, truncated length");
			}
			if (shift > 28)
			{
				throw new ArchiveException("Snappy format error, invalid length");
			}
			value |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0)
			{
				break;
			}
		}
		uncompressedLength = value;
	}

	public long getUncompressedLength()
	{
		return uncompressedLength;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] target, int offset, int length) throws IOException
	{
		if (window == null)
		{
			// Decoding happens on the first read, even one asking for zero bytes, so header and
			// format errors surface there.
			decode();
		}
		if (length == 0)
		{
			return 0;
		}
		int count = window.read(target, offset, length);
		// The window handing back nothing means every decoded byte was read, which becomes the
		// stream's -1.
		return count == 0 ? -1 : count;
	}

	@Override
	public int available()
	{
		return window == null ? 0 : window.available();
	}

	private void decode() throws IOException
	{
		if (uncompressedLength < 0)
		{
			readHeader();
		}
		// Keeps the decoded size within an int, with some headroom, before any output is built.
		if (uncompressedLength > Integer.MAX_VALUE - 16)
		{
			throw new ArchiveException("Snappy format error, invalid length");
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = source.read(chunk)) > 0)
		{
			all.write(chunk, 0, n);
		}
		byte[] data = all.toByteArray();
		window = new SlidingWindow();
		window.setLimit(uncompressedLength);
		int position = 0;
		while (position < data.length)
		{
			// The tag's low two bits pick the element: 0 is a literal, 1 a copy with a one-byte
			// offset, 2 a copy with a two-byte offset, and 3 a copy with a four-byte offset.
			int tag = data[position++] & 0xFF;
			int length;
			int offset;
			switch (tag & 3)
			{
				case 0:
					length = tag >>> 2;
					// Upper-six-bit values 60 to 63 mean the length minus one follows in 1 to 4
					// little-endian bytes. For example, tag 0xF0 gives 60, so one byte follows.
					if (length >= 60)
					{
						int bytes = length - 59;
						if (position + bytes > data.length)
						{
							throw new ArchiveException("Snappy format error, truncated literal");
						}
						length = (int) ByteUtils.readLittleEndian(data, position, bytes);
						position += bytes;
					}
					length++;
					// The stored value is length minus one. A four-byte value that overflows the
					// int on the increment shows up here as length <= 0.
					if (length <= 0 || position + length > data.length)
					{
						throw new ArchiveException("Snappy format error, truncated literal");
					}
					// A literal that neither copyShortMatch nor write on the window accepts would
					// overrun the header's length.
					if (!window.copyShortMatch(data, position, data.length - position, length)
							&& !window.write(data, position, length))
					{
						throw new ArchiveException("Snappy format error, output exceeds uncompressed length");
					}
					position += length;
					continue;
				case 1:
					if (position + 1 > data.length)
					{
						throw new ArchiveException("Snappy format error, truncated copy");
					}
					// For example, tag 0x2D gives length 4 + 3 = 7 and offset 256 plus the next
					// byte, since its top three bits are 001.
					length = 4 + ((tag >>> 2) & 7);
					offset = ((tag >>> 5) << 8) | (data[position++] & 0xFF);
					break;
				case 2:
					if (position + 2 > data.length)
					{
						throw new ArchiveException("Snappy format error, truncated copy");
					}
					length = 1 + (tag >>> 2);
					offset = (int) ByteUtils.readLittleEndian(data, position, 2);
					position += 2;
					break;
				default:
					if (position + 4 > data.length)
					{
						throw new ArchiveException("Snappy format error, truncated copy");
					}
					length = 1 + (tag >>> 2);
					offset = (int) ByteUtils.readLittleEndian(data, position, 4);
					position += 4;
					break;
			}
			// Offset 0 has nothing to copy from and is rejected, as is any copy the window
			// refuses.
			if (offset <= 0 || !window.copyMatch(offset, length))
			{
				throw new ArchiveException("Snappy format error, invalid copy offset or length");
			}
		}
		// Output shorter than the header promised is caught only here, after all elements are
		// applied.
		if (window.available() != uncompressedLength)
		{
			throw new ArchiveException("Snappy format error, decoded length differs from header");
		}
	}
}
