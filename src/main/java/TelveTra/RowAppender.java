package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RowAppender {

	RowWriter writer;

	ColumnInfo2[] columns;

	public RowAppender(RowWriter writer, ColumnInfo2[] columns) {

		this.writer = writer;
		this.columns = columns;
	}

	public void appendColumns(ColumnInfo2[] columns) {

		// The resulting list keeps the existing columns first and then the new ones, in order.
		List l = new ArrayList(this.columns.length + columns.length);

		for (int i = 0; i < this.columns.length; i++)
			l.add(this.columns[i]);

		for (int i = 0; i < columns.length; i++)
			l.add(columns[i]);

		// The writer receives the combined list; this object's columns array is not updated.
		writer.addColumns(l);

	}

	public void finish() {

		writer.finish();

	}

	public void writeRows(Vector rows) throws Exception {

		writer.writeRows(rows);

	}

	// rows appended and not yet given their values; setRow fills them in order
	private int appendedRows;

	/** Appends a row to the table; its values are given by the next setRow. */
	public void appendRow() {

		appendedRows++;

	}

	/** Gives the earliest appended row its values, in column order, and writes it. */
	public void setRow(Vector values) throws Exception {

		if (appendedRows == 0)
			throw new IllegalStateException("No appended row is left to set.");
		appendedRows--;
		Vector rows = new Vector(1);
		rows.add(values);
		writer.writeRows(rows);

	}
}
