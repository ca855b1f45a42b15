package TelveTra;

import java.util.ArrayList;

/**
 * WRITE_ROWS (20, 23, 30), UPDATE_ROWS (21, 24, 31) or DELETE_ROWS (22, 25, 32) event. The rows
 * are filled by BinlogReader.readRows: written and deleted rows in rows, an update's before
 * images in rows and after images in rowsAfter. A value is null for SQL NULL and for a column the
 * event leaves out.
 */
public class RowsEvent extends BinlogEvent {
	public long tableId;
	public ArrayList<Object[]> rows;
	public ArrayList<Object[]> rowsAfter;

	public boolean isUpdate() {
		// True for the three update codes only; only these events have after images in rowsAfter.
		return type == 21 || type == 24 || type == 31;
	}
}
