package TelveTra;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * DER output of the ASN.1 encoders. Bytes are appended to a buffer; wrapping puts everything
 * written so far inside one tag-length-value element (the callers name it wrap, wrapTag,
 * wrapWithTag, writeTag and writeHeader).
 */
class BinaryWriter
{
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/** Appends raw bytes. */
	public void write(byte[] data)
	{
		// A null array writes nothing.
		if (data != null)
		{
			buffer.write(data, 0, data.length);
		}
	}

	public void writeBytes(byte[] data)
	{
		write(data);
	}

	public void writeRaw(byte[] data)
	{
		write(data);
	}

	/** Appends one element: the tag, the DER length of the content, and the content. */
	public void writeBytes(byte[] content, int tag)
	{
		// Null content gives an empty element: the tag and a length of 0.
		write(element(tag, content == null ? new byte[0] : content));
	}

	/** Appends one element whose content is the text form of a value (see {@link #valueBytes}). */
	public void writeValue(String value, int tag)
	{
		writeBytes(valueBytes(value, tag), tag);
	}

	/** Replaces what was written so far by one element of the given tag holding it. */
	public void wrap(int tag)
	{
		// Wrapping after two elements leaves one element that holds both as its content; wrapping
		// again nests it one level deeper.
		byte[] content = buffer.toByteArray();
		buffer.reset();
		writeBytes(content, tag);
	}

	public void wrapTag(int tag)
	{
		wrap(tag);
	}

	public void wrapWithTag(int tag)
	{
		wrap(tag);
	}

	public void writeTag(int tag)
	{
		wrap(tag);
	}

	public void writeHeader(int tag)
	{
		wrap(tag);
	}

	public byte[] toByteArray()
	{
		return buffer.toByteArray();
	}

	public byte[] toBytes()
	{
		return toByteArray();
	}

	/** The identifier octet, the DER length and the content of one element. */
	static byte[] element(int tag, byte[] content)
	{
		// Room for the tag, the length-count octet and up to four length octets.
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 6);
		// Only the low eight bits of the tag are written, as a single identifier octet.
		out.write(tag);
		int length = content.length;
		if (length < 128)
		{
			out.write(length);
		}
		else
		{
			// Long form: 0x80 plus the number of length octets, then the length big-endian; a
			// length of 300 is written as 0x82 0x01 0x2C.
			int count = 0;
			for (int rest = length; rest > 0; rest >>>= 8)
			{
				count++;
			}
			out.write(0x80 | count);
			for (int i = count - 1; i >= 0; i--)
			{
				out.write(length >>> (8 * i));
			}
		}
		out.write(content, 0, content.length);
		return out.toByteArray();
	}

	/**
	 * The content octets for the text form of a universal value: an INTEGER (tag 2) from its
	 * decimal digits, an OBJECT IDENTIFIER (tag 6) from its dotted form, a BMPString (tag 30) as
	 * UTF-16, and every other tag as the UTF-8 bytes of the text.
	 */
	static byte[] valueBytes(String value, int tag)
	{
		if (value == null)
		{
			value = "";
		}
		switch (tag)
		{
			case 2:
				// toByteArray gives the shortest two's-complement form, so 127 is 0x7F and 128 is
				// 0x00 0x80; an empty text encodes 0.
				return new BigInteger(value.isEmpty() ? "0" : value.trim()).toByteArray();
			case 6:
				return oidBytes(value);
			case 30:
				// UTF-16 big-endian with no byte order mark.
				return value.getBytes(StandardCharsets.UTF_16BE);
			default:
				return value.getBytes(StandardCharsets.UTF_8);
		}
	}

	private static byte[] oidBytes(String oid)
	{
		String[] parts = oid.trim().split("\\.");
		// A single arc such as "1" is refused, because the first subidentifier needs two arcs.
		if (parts.length < 2)
		{
			throw new ArchiveException(222, "Invalid object identifier \"" + oid + "\".");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// The first two arcs share one subidentifier: 40 * first + second.
			writeArc(out, new BigInteger(parts[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(parts[1])));
			// For example, "1.2.840" gives 0x2A (42), then 840 as 0x86 0x48.
			for (int i = 2; i < parts.length; i++)
			{
				writeArc(out, new BigInteger(parts[i]));
			}
		}
		catch (NumberFormatException e)
		{
			throw new ArchiveException(222, "Invalid object identifier \"" + oid + "\".");
		}
		return out.toByteArray();
	}

	/** One arc in base 128, high bit set on every byte but the last. */
	private static void writeArc(ByteArrayOutputStream out, BigInteger arc)
	{
		if (arc.signum() < 0)
		{
			throw new NumberFormatException("negative arc");
		}
		// Seven bits go in each byte, and zero still takes one byte; 128 has bitLength 8, so it
		// takes two groups: 0x81 0x00.
		int groups = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int i = groups - 1; i >= 0; i--)
		{
			int bits = arc.shiftRight(7 * i).intValue() & 0x7F;
			out.write(i > 0 ? bits | 0x80 : bits);
		}
	}
}
