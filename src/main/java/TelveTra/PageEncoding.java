/*
 * Maps each Parquet page encoding to the reader that decodes it, by the column's physical type.
 * fromName resolves header names, ignoring case. getTable picks the reader for values or for
 * repetition and definition levels, and prepareQuery decodes dictionary pages. getTableWithContext
 * sends the two dictionary encodings (isOpen) to a PlainDictionaryReader over the decoded
 * dictionary, and every other encoding to getTable.
 */
package TelveTra;

/**
 * The value encodings of Parquet pages, each giving the reader for its values or levels.
 */
public enum PageEncoding implements QueryBackend
{
	PLAIN, GROUP_VAR_INT, PLAIN_DICTIONARY, RLE, BIT_PACKED, DELTA_BINARY_PACKED, DELTA_LENGTH_BYTE_ARRAY, DELTA_BYTE_ARRAY, RLE_DICTIONARY, BYTE_STREAM_SPLIT;

	/** The encoding of a name as the page headers store it. */
	public static PageEncoding fromName(String name) throws Exception
	{
		for (PageEncoding e : values())
		{
			// A null name matches no constant and ends in the exception.
			if (e.name().equalsIgnoreCase(name))
				return e;
		}
		throw new Exception("Unknown Parquet encoding '" + name + "'");
	}

	/** Whether the values are ids into the column chunk's dictionary. */
	@Override
	public boolean isOpen()
	{
		return this == PLAIN_DICTIONARY || this == RLE_DICTIONARY;
	}

	/** Decodes a dictionary page written in this encoding. */
	@Override
	public DictionaryFactory prepareQuery(ColumnDescriptor2 descriptor, DictionaryPageHeader header) throws Exception
	{
		// Dictionary pages are accepted only in PLAIN or PLAIN_DICTIONARY.
		if (this != PLAIN && this != PLAIN_DICTIONARY)
			throw new Exception("Dictionary page encoding " + this + " is not supported");
		return new DictionaryFactory(descriptor, header);
	}

	/**
	 * The reader of the values (name VALUES) or levels (REPETITION_LEVEL, DEFINITION_LEVEL) of a
	 * page in this encoding.
	 */
	@Override
	public BaseFieldReader getTable(ColumnDescriptor2 descriptor, String name) throws Exception
	{
		// Levels are handled before the value switch, so any other name is treated as values.
		if ("REPETITION_LEVEL".equals(name) || "DEFINITION_LEVEL".equals(name))
		{
			int maxLevel = "REPETITION_LEVEL".equals(name) ? descriptor.getMaxRepetitionLevel() : descriptor.getMaxDefinitionLevel();
			// A column whose max level is 0 is accepted under any encoding, with the width
			// BytesUtil.bitWidth gives for 0.
			if (this == RLE || maxLevel == 0)
				return new RleHybridReader(BytesUtil.bitWidth(maxLevel));
			throw new Exception("Level encoding " + this + " is not supported in column " + descriptor);
		}
		switch (this)
		{
		case PLAIN:
			// Fixed-length arrays are read as fields of the declared type length; other types are
			// read by type name.
			if ("FIXED_LEN_BYTE_ARRAY".equals(descriptor.getTypeName()))
				return new FieldReader(descriptor.getTypeLength());
			return new PlainReader(descriptor.getTypeName());
		case RLE:
			// RLE values are accepted only for BOOLEAN, at one bit each.
			if ("BOOLEAN".equals(descriptor.getTypeName()))
				return new RleHybridReader(1);
			break;
		case DELTA_BINARY_PACKED:
			if ("INT32".equals(descriptor.getTypeName()) || "INT64".equals(descriptor.getTypeName()))
				return new DeltaBinaryPackedReader();
			break;
		case DELTA_LENGTH_BYTE_ARRAY:
		case DELTA_BYTE_ARRAY:
			if ("FIXED_LEN_BYTE_ARRAY".equals(descriptor.getTypeName()))
				return fixedWidthDelta(descriptor.getTypeLength(), this == DELTA_BYTE_ARRAY);
			if ("BYTE_ARRAY".equals(descriptor.getTypeName()))
				return new DeltaByteArrayReader(this == DELTA_BYTE_ARRAY);
			break;
		case BYTE_STREAM_SPLIT:
			if ("FLOAT".equals(descriptor.getTypeName()) || "INT32".equals(descriptor.getTypeName()))
				return new ByteStreamSplitReader(4);
			if ("DOUBLE".equals(descriptor.getTypeName()) || "INT64".equals(descriptor.getTypeName()))
				return new ByteStreamSplitReader(8);
			if ("FIXED_LEN_BYTE_ARRAY".equals(descriptor.getTypeName()))
				return byteStreamSplitFixed(descriptor.getTypeLength());
			break;
		default:
			break;
		}
		// Every case that returns nothing above ends here, including GROUP_VAR_INT, BIT_PACKED and
		// the dictionary encodings when getTable is called directly.
		throw new Exception("Value encoding " + this + " is not supported for column " + descriptor);
	}

	/** FIXED_LEN_BYTE_ARRAY values in a delta encoding, read as fixed-width fields once decoded. */
	private static FieldReader fixedWidthDelta(int width, boolean prefixed)
	{
		return new FieldReader(width)
		{
			@Override
			public void bind(int fieldCount, Binary source, int offset)
			{
				// A fresh delta reader is made for each bind, so no state carries over between
				// pages.
				DeltaByteArrayReader delta = new DeltaByteArrayReader(prefixed);
				try
				{
					delta.bind(fieldCount, source, offset);
				}
				catch (java.io.IOException e)
				{
					// bind cannot throw IOException, so the decode error is rethrown unchecked
					// with the same message.
					throw new IllegalStateException(e.getMessage(), e);
				}
				super.bind(fieldCount, new Binary(delta.concatenated()), 0);
			}
		};
	}

	/** BYTE_STREAM_SPLIT FIXED_LEN_BYTE_ARRAY values, read as fixed-width fields once joined. */
	private static FieldReader byteStreamSplitFixed(int width)
	{
		return new FieldReader(width)
		{
			@Override
			public void bind(int fieldCount, Binary source, int offset)
			{
				int start = source.getOffset() + offset;
				// Integer division drops trailing bytes that do not make a whole value.
				int n = (source.limit() - start) / width;
				byte[] joined = new byte[n * width];
				// Stream k holds byte k of all n values, so byte k of value i sits at start + k*n
				// + i; e.g. width 2, n 3, bytes a0 b0 c0 a1 b1 c1 join to a0 a1 b0 b1 c0 c1.
				for (int i = 0; i < n; i++)
					for (int k = 0; k < width; k++)
						joined[i * width + k] = source.getData()[start + k * n + i];
				super.bind(fieldCount, new Binary(joined), 0);
			}
		};
	}

	@Override
	public BaseFieldReader getTableWithContext(ColumnDescriptor2 descriptor, String name, DictionaryFactory factory) throws Exception
	{
		// Non-dictionary encodings ignore the factory.
		if (!isOpen())
			return getTable(descriptor, name);
		return new PlainDictionaryReader(factory);
	}
}
