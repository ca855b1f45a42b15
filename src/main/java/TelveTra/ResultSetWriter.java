/*
 * Declares output callbacks for a result set, covering field headers, counts, plain and named
 * cells, blocks, flags, binary data and a trailer; the declarations fix no call order.
 */
package TelveTra;

public interface ResultSetWriter
{
	void writeFieldHeader(String name, int flags, String typeName);

	void writeRowCount(int rowCount);

	void writeCell(int index, String value);

	void writeName(String name);

	void writeNamedCell(int rid, String cellData);

	void writeBlock(byte[] value, String text, String flags, String style, boolean[] fieldValues);

	void writeTrailer(String value);

	void writeFlag(int value);

	void writeBinary(int rid, long suffix, int cellData, byte[] name);
}
