/*
 * Decodes a dictionary page once, in the constructor, into a list of boxed values. Data pages can
 * then look a value up by its integer id.
 */
package TelveTra;

import java.util.ArrayList;

/**
 * The decoded values of a column chunk's dictionary page, looked up by id.
 */
public class DictionaryFactory
{
	private final ArrayList<Object> values = new ArrayList<Object>();
	private final String physicalType;

	/** Decodes every value of a PLAIN-encoded dictionary page. */
	public DictionaryFactory(ColumnDescriptor2 column, DictionaryPageHeader page) throws Exception
	{
		this.physicalType = column.getTypeName();
		// Fixed-length byte arrays need their type length to split the page, so they get a
		// FieldReader. Every other type gets a PlainReader for its physical type name.
		BaseFieldReader reader = "FIXED_LEN_BYTE_ARRAY".equals(physicalType) ? new FieldReader(column.getTypeLength())
				: new PlainReader(physicalType);
		reader.bind(page.getValueCount(), page.getBytes().toByteString(-1), 0);
		for (int i = 0; i < page.getValueCount(); i++)
		{
			// Numeric and boolean types are read as boxed primitives, one per value count.
			switch (physicalType)
			{
			case "INT32":
				values.add(reader.readInt());
				break;
			case "INT64":
				values.add(reader.readLong());
				break;
			case "FLOAT":
				values.add(reader.readFloat());
				break;
			case "DOUBLE":
				values.add(reader.readDouble());
				break;
			case "BOOLEAN":
				values.add(reader.readBoolean());
				break;
			// BINARY, BYTE_ARRAY, FIXED_LEN_BYTE_ARRAY and any unlisted type all go through
			// readNext.
			default:
				values.add(reader.readNext());
				break;
			}
		}
	}

	public int size()
	{
		return values.size();
	}

	public Object get(int id) throws Exception
	{
		// Ids outside 0 to size minus one throw. For an empty dictionary the message reads
		// "0..-1".
		if (id < 0 || id >= values.size())
			throw new Exception("dictionary id " + id + " out of range 0.." + (values.size() - 1) + " for " + physicalType);
		return values.get(id);
	}
}
