package TelveTra;

import java.io.IOException;

/**
 * Reads dictionary-encoded values: a byte with the bit width, then the ids in the RLE/bit-packed
 * hybrid, each looked up in the column chunk's dictionary.
 */
public class PlainDictionaryReader extends BaseFieldReader
{
	private final DictionaryFactory dictionary;
	private BitPackedDecoder ids;
	private int next;

	public PlainDictionaryReader(DictionaryFactory dictionary)
	{
		this.dictionary = dictionary;
	}

	@Override
	public void bind(int valueCount, Binary page, int offset) throws IOException
	{
		int abs = page.getOffset() + offset;
		int end = page.limit();
		// The ids run to the page's limit, so length covers everything up to limit, counted from
		// the page's start as PlainReader counts.
		next = end - page.getOffset();
		if (abs >= end)
		{
			// a page of nulls only has no ids at all
			ids = new BitPackedDecoder(0, null);
			return;
		}
		// The first byte is the id bit width (at most 32 in Parquet); the ids follow right after
		// it.
		int bitWidth = page.getData()[abs] & 0xFF;
		// The stream offset is page-relative, the count is the bytes after the width byte: page
		// offset 10, offset 4, limit 30 give abs 14 and 15 bytes from offset 5.
		ids = new BitPackedDecoder(bitWidth, new ByteRangeInputStream(page, offset + 1, end - abs - 1));
	}

	@Override
	public int length()
	{
		return next;
	}

	private Object nextValue() throws Exception
	{
		return dictionary.get(ids.readInt());
	}

	@Override
	public int readInt() throws Exception
	{
		// The cast throws ClassCastException if the dictionary holds another type, and
		// NullPointerException on a null entry.
		return (Integer) nextValue();
	}

	@Override
	public long readLong() throws Exception
	{
		return (Long) nextValue();
	}

	@Override
	public float readFloat() throws Exception
	{
		return (Float) nextValue();
	}

	@Override
	public double readDouble() throws Exception
	{
		return (Double) nextValue();
	}

	@Override
	public boolean readBoolean() throws Exception
	{
		return (Boolean) nextValue();
	}

	@Override
	public ValueBinary readNext() throws Exception
	{
		return (ValueBinary) nextValue();
	}

	/** The next FIXED_LEN_BYTE_ARRAY value as a decimal of the entry's scale, as FieldReader reads it. */
	public String readDecimal(DictionaryEntry entry) throws Exception
	{
		ValueBinary value = readNext();
		// Rereads the bytes with a FieldReader sized to the value, so a dictionary decimal decodes
		// as a PLAIN one does.
		FieldReader reader = new FieldReader(value.size());
		reader.bind(1, new Binary(value.getBytes()), 0);
		return reader.readDecimal(entry);
	}
}
