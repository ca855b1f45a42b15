package TelveTra;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One DER element (tag, length, content). It is the base of every ASN.1 type of the library,
 * which extend it under several names (Asn1Structure, Asn1Collection, AsnCollection,
 * ConstructedType, BaseCodec, ArchiveColumn, Base).
 *
 * <p>Decoding reads the header, keeps the content octets in {@link #content} and hands them to the
 * content hook, which starts at offset 0 of the content and ends by calling completeParse (or one
 * of its synonyms) at the offset it reached. The subclasses override the hook under the names
 * parseContent, parseFields, decodeContent and decodeBytes: each of these calls the next one, and
 * the last does the work of a primitive element, so an override at any point of that chain is
 * reached. Encoding works the same way along encode, serialize, writeTo, write and writeElement.
 * An element whose content is incomplete or truncated stays incomplete and consumes nothing.
 */
class FrameBase
{
	/** The identifier octet (48 SEQUENCE, 49 SET, 160 [0] ...); 0 accepts any tag when decoding. */
	int tag;

	/** The tag as some subclasses name it; they encode with it themselves. */
	int typeCode;

	/**
	 * Not read or written anywhere in this class.
	 */
	int frameSize;

	/** The content octets of the element. */
	byte[] content = new byte[0];

	/** The text form of a universal primitive value: INTEGER, OBJECT IDENTIFIER or a string. */
	String value = "";

	/** Set together once the element has been decoded completely. */
	boolean complete;

	/**
	 * Always equal to complete once setComplete has run, like decoded.
	 */
	boolean parsed;

	boolean decoded;

	/** Whether an optional element is there. */
	private boolean present = true;

	public FrameBase()
	{
	}

	public FrameBase(int tag)
	{
		this.tag = tag;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public boolean isPresent()
	{
		return present;
	}

	public void setPresent(boolean present)
	{
		this.present = present;
	}

	public void setComplete(boolean complete)
	{
		this.complete = complete;
		this.parsed = complete;
		this.decoded = complete;
	}

	// ---- decoding

	/**
	 * Decodes the element that starts at the offset and returns the offset after it; with too few
	 * bytes for the whole element it returns the offset unchanged and stays incomplete.
	 */
	public int decode(byte[] data, int offset)
	{
		// Cleared first, so an element that returns early, or whose hook never completes, reads as
		// incomplete.
		setComplete(false);
		if (data == null || offset >= data.length)
		{
			return offset;
		}
		int found = data[offset] & 0xFF;
		// A tag of 0 accepts any identifier. The found tag is kept below, so only the first decode
		// is open.
		if (tag != 0 && found != tag)
		{
			throw new ArchiveException(223, "Unexpected ASN.1 tag " + found + " where tag " + tag + " was expected.");
		}
		// All five low bits set means the tag number continues in further octets.
		if ((found & 0x1F) == 0x1F)
		{
			throw new ArchiveException(223, "Multi-byte ASN.1 tags are not supported.");
		}
		int pos = offset + 1;
		if (pos >= data.length)
		{
			return offset;
		}
		int first = data[pos++] & 0xFF;
		long length = first;
		// 0x80 alone is the indefinite form, which needs an end-of-contents marker.
		if (first == 0x80)
		{
			throw new ArchiveException(223, "Indefinite ASN.1 lengths are not DER.");
		}
		// Long form: the low seven bits count the length octets. Example: 0x82 0x01 0x00 gives
		// 256.
		if (first > 0x80)
		{
			int count = first & 0x7F;
			// Four octets at most, so the length is at most 0xFFFFFFFF and fits the long.
			if (count > 4)
			{
				throw new ArchiveException(223, "ASN.1 length too large.");
			}
			if (pos + count > data.length)
			{
				return offset;
			}
			length = 0;
			for (int i = 0; i < count; i++)
			{
				length = (length << 8) | (data[pos++] & 0xFF);
			}
		}
		// Long arithmetic, so this can't overflow. Any length past the array returns here, before
		// the int casts.
		if (pos + length > data.length)
		{
			return offset;
		}
		// Reached only with the whole element in the array, so a short read leaves the tag as it
		// was.
		tag = found;
		content = Arrays.copyOfRange(data, pos, pos + (int) length);
		parseContent(content, 0);
		// A hook may set only one of the three flags itself. Any of them counts, and setComplete
		// makes them agree again.
		setComplete(complete || parsed || decoded);
		// An incomplete hook consumes nothing.
		return complete ? pos + (int) length : offset;
	}

	/** Decodes the whole array as this element. */
	public int decode(byte[] data)
	{
		return decode(data, 0);
	}

	public int parse(byte[] data, int offset)
	{
		return decode(data, offset);
	}

	public int deserialize(byte[] data, int offset)
	{
		return decode(data, offset);
	}

	public int decodeStage(byte[] data, int offset)
	{
		return decode(data, offset);
	}

	/** The content hook; see the class comment for the chain of its names. */
	protected int parseContent(byte[] data, int offset)
	{
		return parseFields(data, offset);
	}

	protected int parseFields(byte[] data, int offset)
	{
		return decodeContent(data, offset);
	}

	protected int decodeContent(byte[] data, int offset)
	{
		return decodeBytes(data, offset);
	}

	/** A primitive or opaque element: the content is the value. */
	protected int decodeBytes(byte[] data, int offset)
	{
		value = textOf(Arrays.copyOfRange(data, offset, data.length), tag);
		return completeParse(data, data.length);
	}

	/** Ends a content hook: all the content must have been read. Returns the offset. */
	protected int completeParse(byte[] data, int offset)
	{
		// Trailing octets are an error, not ignored. Only a hook that reaches the exact end
		// completes.
		if (offset != data.length)
		{
			throw new ArchiveException(225, "Unexpected data after the fields of an ASN.1 element (tag " + tag + ").");
		}
		setComplete(true);
		return offset;
	}

	protected int parseTrailer(byte[] data, int offset)
	{
		return completeParse(data, offset);
	}

	protected int finishDecode(byte[] data, int offset)
	{
		return completeParse(data, offset);
	}

	protected int decodeRest(byte[] data, int offset)
	{
		return completeParse(data, offset);
	}

	protected int parseTail(byte[] data, int offset)
	{
		return completeParse(data, offset);
	}

	/** The tag of the element at the offset, without reading it; -1 past the end. */
	protected int peekTag(byte[] data, int offset)
	{
		return data == null || offset >= data.length ? -1 : data[offset] & 0xFF;
	}

	// ---- encoding

	public void encode(BinaryWriter writer)
	{
		serialize(writer);
	}

	public void serialize(BinaryWriter writer)
	{
		writeTo(writer);
	}

	public void writeTo(BinaryWriter writer)
	{
		write(writer);
	}

	public void write(BinaryWriter writer)
	{
		writeElement(writer);
	}

	/** A primitive or opaque element: the value's octets for a universal value, else the content. */
	protected void writeElement(BinaryWriter writer)
	{
		writer.writeBytes(contentOctets(), tag);
	}

	/** The content to write: the value where this is a universal value and one is set. */
	byte[] contentOctets()
	{
		// A non-empty value takes precedence over the content, so setting value alone changes what
		// is written.
		return isValueTag(tag) && !value.isEmpty() ? BinaryWriter.valueBytes(value, tag) : content;
	}

	// ---- universal values

	static boolean isValueTag(int tag)
	{
		switch (tag)
		{
			case 2: case 6: case 12: case 18: case 19: case 22: case 23: case 24: case 26: case 30:
				return true;
			default:
				return false;
		}
	}

	/** The text form of universal content octets; other tags have none. */
	static String textOf(byte[] octets, int tag)
	{
		// Empty content gives "", which also keeps new BigInteger from failing on an empty array.
		if (!isValueTag(tag) || octets.length == 0)
		{
			return "";
		}
		switch (tag)
		{
			case 2:
				// Two's complement, signed. Example: 0xFF reads as -1 and 0x00 0xFF as 255.
				return new BigInteger(octets).toString();
			case 6:
				return oidText(octets);
			case 30:
				// BMPString is UTF-16BE. The other string and time tags are read as UTF-8.
				return new String(octets, StandardCharsets.UTF_16BE);
			default:
				return new String(octets, StandardCharsets.UTF_8);
		}
	}

	private static String oidText(byte[] octets)
	{
		StringBuilder text = new StringBuilder();
		BigInteger arc = BigInteger.ZERO;
		boolean first = true;
		for (int i = 0; i < octets.length; i++)
		{
			// Base 128, high bit meaning more octets follow. Example: 0x86 0x48 gives (6 << 7) |
			// 0x48 = 840.
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(octets[i] & 0x7F));
			if ((octets[i] & 0x80) != 0)
			{
				// A final octet that still has the high bit set leaves a subidentifier unfinished.
				if (i == octets.length - 1)
				{
					throw new ArchiveException(223, "Truncated object identifier.");
				}
				continue;
			}
			if (first)
			{
				// The first subidentifier holds the first two arcs: 40 * first + second.
				int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				// Example: 0x2A (42) gives 1.2. Values from 80 up all go to arc 2, so 0x88 0x37
				// (1079) gives 2.999.
				text.append(top).append('.').append(arc.subtract(BigInteger.valueOf(40L * top)));
				first = false;
			}
			else
			{
				text.append('.').append(arc);
			}
			// Each subidentifier starts from zero.
			arc = BigInteger.ZERO;
		}
		return text.toString();
	}
}
