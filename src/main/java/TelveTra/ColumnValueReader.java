/*
 * Reads one column of a paged columnar file one position at a time and returns each value as a
 * string. The constructor decodes an optional dictionary page and then calls moveNext. moveNext
 * loads pages when needed and reads one repetition level and one definition level per position.
 * readValue then decodes that position's value once; a second call before the next moveNext
 * returns null. Version-1 pages keep their levels in separate byte sequences, while version-2
 * pages hold repetition levels, definition levels and values one after another in one buffer.
 * valuesRead, pageEndValueIndex and the three decoders are shared by every step, so the calls must
 * stay in this order.
 */
package TelveTra;

import java.io.IOException;

public class ColumnValueReader
{
	public ColumnDescriptor2 column;
    /**
     * Used only for FIXED_LEN_BYTE_ARRAY values, where the entry is found by column name.
     */
    public DictionaryPageIndex dictionaryIndex;
	private final long totalValueCount;
	private final PageReader pageReader;
	private final DictionaryFactory dictionary;
	private LevelReader repetitionLevels;
	private LevelReader definitionLevels;
    protected BaseFieldReader valuesDecoder;
	private int repetitionLevel;
	private int definitionLevel;
	/**
	 * Exclusive end, counted in positions from the start of the column, of the current page. It
	 * starts at 0, so the first advance loads a page.
	 */
	private long pageEndValueIndex;
	/**
	 * Counts positions whose levels have been read, across all pages; it is never reset per page.
	 */
	private long valuesRead = 0;
	private int pageValueCount = 0;
	/**
	 * Set once the current position's value is decoded; readValue returns null while it is set,
	 * and moveNext clears it.
	 */
	private boolean valueRead;
	/**
	 * Stays -1 until a page sets it; any code the switch does not handle makes readCurrentValue
	 * return null.
	 */
	private int typeCode = -1;

	/**
	 * Decodes the next value from valuesDecoder by the typeCode the current page set. It does not
	 * look at the definition level, so the caller decides whether a position holds a value.
	 */
	private String readCurrentValue() throws Exception
	{
		switch (typeCode)
		{
		case INT32:
			return ErrorContext.asString((valuesDecoder.readInt()));
		case INT64:
		case INT64_TIMESTAMP_MILLIS:
			return ErrorContext.asString((valuesDecoder.readLong()));
		case INT32_DATE:
		{
			// Days are added to the date built from 1970, 1, 1; for example, 31 moves it forward
			// 31 days.
			int days = valuesDecoder.readInt();
			DateValue d = new DateValue(1970, 1, 1);
			d.addDays(days);
			return d.toString();
		}
		case INT64_TIMESTAMP_MICROS:
		{
			// Microseconds become milliseconds by integer division, so 1_500_999 gives 1500.
			return ErrorContext.asString((valuesDecoder.readLong()) / 1000L);
		}
		case INT96:
			ValueBinary actual = valuesDecoder.readNext();
            // BytesUtil splits the raw bytes into nanoseconds within the day and a Julian day
            // number.
            byte[] tsFields = actual.getBytes();
            long nanosOfDay = BytesUtil.int96Nanos(tsFields);
            int julianDay = BytesUtil.int96JulianDay(tsFields);

            // Divisor from nanoseconds to milliseconds: 3_600_000_000_000 ns becomes 3_600_000 ms.
            final int NANO_SECONDS = 1_000_000;
            // Julian day number of 1970-01-01, so julianDay 2_440_589 becomes 1 day after the
            // epoch.
            final int JULIAN_DAY_OF_EPOCH = 2_440_588;
            DateValue dateValue = new DateValue(1970, 1, 1, 0, 0, 0, 0);
            int daysSinceEpoch = julianDay - JULIAN_DAY_OF_EPOCH;
            dateValue.addDays(daysSinceEpoch);
            dateValue.addMillis(nanosOfDay / NANO_SECONDS);

			// The result is epoch milliseconds written as a string, not a formatted date.
			return ErrorContext.asString(dateValue.toMillis());
		case FIXED_LEN_BYTE_ARRAY:
			// Finds this column's entry in dictionaryIndex by column name and passes it to
			// readDecimal. The cast depends on which decoder class startPage created.
			DictionaryEntry entry = dictionaryIndex.entries.get(dictionaryIndex.indexByName.get(column.getName()));
            if (valuesDecoder instanceof PlainDictionaryReader)
                return ((PlainDictionaryReader)valuesDecoder).readDecimal(entry);
            else
                return ((FieldReader) valuesDecoder).readDecimal(entry);
		case FLOAT:
			return ErrorContext.asString(valuesDecoder.readFloat());
		case DOUBLE:
			return ErrorContext.asString((valuesDecoder.readDouble()));
		case BOOLEAN:
			return ErrorContext.asString(valuesDecoder.readBoolean());
		case BINARY:
			return valuesDecoder.readString();
		default:
			return null;
		}
	}

	/**
	 * Internal codes, mapped by setTypeCode from the column.getReadType() strings.
	 */
	private static final int INT32 = 0;
	private static final int INT64 = 1;
	private static final int INT96 = 2;
	private static final int FIXED_LEN_BYTE_ARRAY = 3;
	private static final int FLOAT = 4;
	private static final int DOUBLE = 5;
	private static final int BOOLEAN = 6;
	private static final int BINARY = 7;
	private static final int INT32_DATE = 11;
	private static final int INT64_TIMESTAMP_MICROS = 9;
	private static final int INT64_TIMESTAMP_MILLIS = 10;

	/**
	 * Maps a read-type name to its code. A name not listed leaves typeCode unchanged, so the
	 * previous page's code, or -1, remains.
	 */
	private void setTypeCode(String type)
	{
		if (type.equals("INT32"))
			typeCode = INT32;
		else if (type.equals("INT32_DATE"))
			typeCode = INT32_DATE;
		else if (type.equals("INT64"))
			typeCode = INT64;
		else if (type.equals("INT64_TIMESTAMP_MICROS"))
			typeCode = INT64_TIMESTAMP_MICROS;
		else if (type.equals("INT64_TIMESTAMP_MILLIS"))
			typeCode = INT64_TIMESTAMP_MILLIS;
		else if (type.equals("INT96"))
			typeCode = INT96;
		else if (type.equals("DOUBLE"))
			typeCode = DOUBLE;
		else if (type.equals("FLOAT"))
			typeCode = FLOAT;
		else if (type.equals("BYTE_ARRAY"))
			typeCode = BINARY;
		else if (type.equals("BOOLEAN"))
			typeCode = BOOLEAN;
		else if (type.equals("FIXED_LEN_BYTE_ARRAY"))
			typeCode = FIXED_LEN_BYTE_ARRAY;
	}

	/**
	 * Reads the dictionary page first, because dictionary-encoded pages need it in startPage; a
	 * decode failure is rethrown with the column path. Columns that report zero or fewer values
	 * are rejected. The first position is then primed so its levels are ready before any
	 * readValue.
	 */
	public ColumnValueReader(ColumnDescriptor2 path, PageReader pageReader, DictionaryPageIndex index) throws Exception
	{
		column = path;
		dictionaryIndex = index;
		this.pageReader = pageReader;
		DictionaryPageHeader dictionaryPage = pageReader.readDictionaryPage();
		if (dictionaryPage != null)
		{
			try
			{
				dictionary = dictionaryPage.getEncoding().prepareQuery(path, dictionaryPage);
			}
			catch (Exception e)
			{
				throw new Exception("could not decode the dictionary for " + path + " " + e.toString(), e);
			}
		}
		else
		{
			dictionary = null;
		}
		this.totalValueCount = pageReader.getTotalValueCount();
		if (totalValueCount <= 0)
		{
			throw new Exception("totalValueCount '" + totalValueCount + "' <= 0");
		}
		moveNext();
	}

	private boolean isAllValuesRead()
	{
		return valuesRead >= totalValueCount;
	}

	public int getRepetitionLevel()
	{
		return repetitionLevel;
	}

	public ColumnDescriptor2 getColumn()
	{
		return column;
	}

	/**
	 * Decodes the current value once. A RuntimeException is wrapped with progress, as in "at value
	 * 151 out of 1000", where 151 already counts the current position.
	 */
	public String readValue() throws Exception
	{
		try
		{
			if (valueRead)
				return null;
			valueRead = true;
			String value = readCurrentValue();
			return value;
		}
		catch (RuntimeException e)
		{
			throw new Exception(
					"Can't read value in column " + column.toString() + " at value " + valuesRead + " out of " + totalValueCount,
					e);
		}
	}

	public int getDefinitionLevel()
	{
		return definitionLevel;
	}

	/**
	 * Each call uses up one position from both level streams and from the page.
	 */
	private void readLevels() throws Exception
	{
		repetitionLevel = repetitionLevels.readLevel();
		definitionLevel = definitionLevels.readLevel();
		valuesRead++;
	}

	/**
	 * When the page is used up, loads the next one unless the whole column is done. At the end it
	 * sets repetitionLevel to 0, reads no levels and leaves definitionLevel unchanged.
	 */
	private void advance() throws Exception
	{
		if (isPageExhausted())
		{
			if (isAllValuesRead())
			{
				repetitionLevel = 0;
				return;
			}
			else
			{
				readPage();
			}
		}
		readLevels();
	}

	private void readPage() throws Exception
	{
		// Any page that is not a DataPageV2 is cast to DataPageV1, so another page class raises
		// ClassCastException.
		DataPage page = pageReader.readPage();
		if (page instanceof DataPageV2)
		{
			readDataPageV2((DataPageV2) page);
		}
		else
		{
			readDataPageV1((DataPageV1) page);
		}
	}

	private void startPage(QueryBackend encoding, Binary bytes, int nextPosition, int valueCount)
			throws Exception
	{
		pageValueCount = valueCount;
		// For example, with 100 positions read and a 50-value page, the page is used up once
		// valuesRead reaches 150.
		pageEndValueIndex = valuesRead + pageValueCount;

		// Dictionary-encoded pages need the dictionary decoded in the constructor and fail without
		// it.
		if (encoding.isOpen())
		{
			if (dictionary == null)
			{
				throw new Exception(
						"could not read page in col " + column.getPathString() + " as the dictionary was missing for encoding " + encoding);
			}
			valuesDecoder = encoding.getTableWithContext(column, "VALUES", dictionary);
		}
		else
		{
			valuesDecoder = encoding.getTable(column, "VALUES");
		}

		setTypeCode(column.getReadType());

		try
		{
			// nextPosition is where the values start in bytes: 0 for version-1 pages, after the
			// level data for version-2 pages.
			valuesDecoder.bind(pageValueCount, bytes, nextPosition);
		}
		catch (IOException e)
		{
			throw new Exception("could not read page in col " + column, e);
		}
	}

	private void readDataPageV2(DataPageV2 page) throws Exception
	{
		// Each decoder is bound at the offset reported by the one before it: repetition levels at
		// 0, definition levels after them, values after those.
		BaseFieldReader rlReader = page.getRlEncoding().getTable(column, "REPETITION_LEVEL");
		BaseFieldReader dlReader = page.getDlEncoding().getTable(column, "DEFINITION_LEVEL");
		repetitionLevels = new RleLevelReader(rlReader);
		definitionLevels = new RleLevelReader(dlReader);

		try
		{
			Binary bytes = page.getBytes().toByteString((int) -1);
			rlReader.bind(pageValueCount, bytes, 0);
			int rlReaderLength = rlReader.length();
			dlReader.bind(pageValueCount, bytes, rlReaderLength);
			int dlReaderLength = dlReader.length();
			startPage(page.getValueEncoding(), bytes, dlReaderLength, page.getValueCount());
		}
		catch (IOException e)
		{
			throw new Exception("could not read page " + page + " in col " + column + " " + e.toString(), e);
		}
	}

	private void readDataPageV1(DataPageV1 page) throws Exception
	{
		// The column's maximum level decides the bit width; a maximum of 0 needs no decoding.
		this.repetitionLevels = createLevelReader(column.getMaxRepetitionLevel(), page.getRepetitionLevels());
		this.definitionLevels = createLevelReader(column.getMaxDefinitionLevel(), page.getDefinitionLevels());

		try
		{
			startPage(page.getDataEncoding(), page.getData().toByteString((int) -1), 0, page.getValueCount());
		}
		catch (IOException e)
		{
			throw new Exception("could not read page " + page + " in col " + column + " " + e.toString(), e);
		}
	}

	private class RleLevelReader extends LevelReader
	{
		BaseFieldReader decoder;

		public RleLevelReader(BaseFieldReader rleDecoder)
		{
			this.decoder = rleDecoder;
		}

		@Override
		public int readLevel() throws Exception
		{
			return decoder.readInt();
		}

	}

	private class BitPackedLevelReader extends LevelReader
	{
		BitPackedDecoder decoder;

		public BitPackedLevelReader(BitPackedDecoder bitPackedDecoder)
		{
			this.decoder = bitPackedDecoder;
		}

		@Override
		public int readLevel() throws Exception
		{
			try
			{
				return decoder.readInt();
			}
			catch (Exception e)
			{
				throw new Exception(e);
			}
		}

	}

	private LevelReader createLevelReader(int bitWidth, ByteSequence bytes) throws Exception

	{
		try
		{
			if (bitWidth == 0)
			{ // every level is 0, nothing to decode
				return new NoLevelReader();
			}
			// BytesUtil.bitWidth turns the maximum level into the width of each packed level.
			return new BitPackedLevelReader(new BitPackedDecoder(BytesUtil.bitWidth(bitWidth), bytes.toInputStream()));
		}
		catch (IOException e)
		{
			throw new IOException();
		}
	}

	private class NoLevelReader extends LevelReader
	{
		@Override
		public int readLevel()
		{
			return 0;
		}

	}

	/**
	 * Common base for the three level sources: a run-length decoder, a bit-packed stream or a
	 * constant zero.
	 */
	private static abstract class LevelReader
	{
		public abstract int readLevel() throws Exception;
	}

	private boolean isPageExhausted()
	{
		return valuesRead >= pageEndValueIndex;
	}

	/**
	 * Moves to the next position and lets its value be read; readValue never advances by itself.
	 */
	public void moveNext() throws Exception
	{
		advance();
		valueRead = false;
	}
}
