package TelveTra;

import java.util.List;
import java.util.Vector;

/**
 * Where a RowAppender sends its table: the columns (ColumnInfo2), then rows of values in column
 * order, then the end of the table.
 */
public interface RowWriter {
    /**
     * Called before writeRows; each row's values follow this column order.
     */
    void addColumns(List columns);

    void writeRows(Vector rows) throws Exception;

    void finish();
}
