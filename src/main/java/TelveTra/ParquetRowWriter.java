/*
 * Writes rows of text or byte values through a column writer according to a schema. The
 * constructor maps each column's read type to a numeric code once, by index. createContext returns
 * a plan with the schema and an empty metadata map, and setWriter must be called before writeRow.
 * writeRow checks the column count, converts each non-null value according to its code, and wraps
 * it in startField and endField calls, leaving null values out of the row entirely.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;

public class ParquetRowWriter extends RowWriterBase {
	private final DictionaryPageIndex schema;
	private final ArrayList<ColumnDescriptor2> columns;
	/**
	 * Holds one code per column at the same index as columns.
	 */
	private final int[] columnTypes;
	private ColumnWriter writer;
	
	public ParquetRowWriter(DictionaryPageIndex schema) throws Exception {
		this.schema = schema;
		columns = schema.getColumns();
		columnTypes = new int[columns.size()];
		for(int i=0; i<columnTypes.length; i++) {
			columnTypes[i] = typeCode(columns.get(i).getReadType());
		}
	}
	
	@Override
	public WriterPlan createContext(Configuration conf) {
		return new WriterPlan(schema, new HashMap<String, String>());		
	}
	
	@Override
	public void setWriter(ColumnWriter writer) {
		this.writer = writer;
	}
	
	@Override
	public void writeRow(ArrayList<Object> data) throws Exception {
		// Rows must match the schema exactly; a short or long row fails before startRow is called.
		if (data.size() != columns.size()) {
			throw new ProcessingException("", "Invalid input data. Expecting " + 
				columns.size() + " columns. Input had " + data.size() + 
				" columns (" + columns + ") : " + data);
		}
		writer.startRow();
		for(int i=0; i<columns.size(); i++) {
			Object value = data.get(i);
			// A null value writes no field at all for that column.
			if (value != null) {
				writer.startField(columns.get(i).getPath()[0], i);
				switch(columnTypes[i]) {
				case 0: // INT32
					// Numeric and boolean cases cast the value to String, so other objects fail
					// with ClassCastException; parse errors propagate.
					writer.addInteger(Integer.parseInt((String) value));
					break;
				case 9: // INT32_DATE, stored as days since the epoch
					DateValue dt = DateValue.parse((String) value, false, true);
					// Integer division truncates toward zero: if toMillis gives 172800000, days is
					// 2.
					int days = (int)(dt.toMillis() / 86400000L);
					writer.addInteger(days);
					break;
				case 1: // INT64
					writer.addLong(Long.parseLong((String) value));
					break;
				case 8: // INT64_TIMESTAMP_MILLIS
					dt = DateValue.parse((String) value, false, true);
					writer.addLong(dt.toMillis());
					break;
				case 4: // DOUBLE
					writer.addDouble(Double.parseDouble((String) value));
					break;
				case 3: // FLOAT
					writer.addFloat(Float.parseFloat((String) value));
					break;
				case 5: // BOOLEAN
					writer.addBoolean(Boolean.parseBoolean((String) value));
					break;
				case 6: // BINARY
				case 10: // BYTE_ARRAY
					writer.addBinary(toBinaryValue(value));
					break;
				// Codes 2 (FIXED_LEN_BYTE_ARRAY) and 7 (INT64_TIMESTAMP_MICROS) from typeCode have
				// no case and end here.
				default:
					throw new ProcessingException("", "Unsupported column type: " + columns.get(i).getTypeName());
				}
				writer.endField(columns.get(i).getPath()[0], i);
			}
		}
		writer.endRow();
	}
	
	/**
	 * Map a column type name to its type code; unknown names are treated as binary.
	 */
	private int typeCode(String type) {
		// Matching is exact and case-sensitive; any unmatched name maps to 6 and is written as
		// binary.
		if (type.equals("INT32")) return 0;
		if (type.equals("INT32_DATE")) return 9;
		if (type.equals("INT64")) return 1;
		if (type.equals("INT64_TIMESTAMP_MICROS")) return 7;
		if (type.equals("INT64_TIMESTAMP_MILLIS")) return 8;
		if (type.equals("DOUBLE")) return 4;
		if (type.equals("FLOAT")) return 3;
		if (type.equals("BINARY")) return 6;
		if (type.equals("BOOLEAN")) return 5;
		if (type.equals("FIXED_LEN_BYTE_ARRAY")) return 2;
		if (type.equals("BYTE_ARRAY")) return 10;
		return 6;
	}
	
	private ValueBinary toBinaryValue(Object value) throws ProcessingException {
		// Only String and byte[] are converted; anything else yields null, which is passed to
		// addBinary.
		if (value instanceof String) {
			return new ValueBinary.Raw(new Binary((String) value), false);
		}
		else if (value instanceof byte[]) {
			return new ValueBinary.Raw(new Binary((byte[])value), false);
		}
		return null;
	}
}
