/*
 * Forward-only cursor over an in-memory list of Record rows from a RowSetSource, with
 * name-to-index lookup and string or streamed byte access per column. The cursor starts before the
 * first row, so next() must be called before values can be read. NullValue.NULL_VALUE inside a row
 * marks a null, which the readers turn into null or -1.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ParquetRowSet extends ColumnResolverBase {
    /**
     * -1 means before the first row; next() increments it before reading.
     */
    private int rowCursor;

    private Record currentRow;

    private List<Record> rows;

    /**
     * Maps column names to Integer positions; while it is null, findColumn returns -1 and
     * readBytes reads the plain record value.
     */
    private HashMap columnIndex;

    private String[] columnNames;

    private String[] columnTypes;

    private int rowCount;

    public ParquetRowSet(RowSetSource rowSetOptions) {
        this.rowCursor = -1;
        this.rowCount = 0;
        if (rowSetOptions != null) {
            this.columnIndex = rowSetOptions.getColumnIndex();
            this.rows = rowSetOptions.getRows();
            // When options are given, getRows must return a non-null list.
            this.rowCount = this.rows.size();

            // Get the column names from the schema.
            ArrayList columns = rowSetOptions.getColumnNames();
            // columnNames stays null when the source supplies no names.
            if (columns != null && columns.size() > 0) {
                this.columnNames = (String[]) columns.toArray(new String[columns.size()]);
            }
            ColumnInfo2[] discoveredColumns = rowSetOptions.getColumns();
            int columnCount = discoveredColumns.length;

            this.columnTypes = new String[columnCount];
            for (int index = 0; index < columnCount; index++) {
                this.columnTypes[index] = discoveredColumns[index].getTypeName();
            }
        }
    }

    @Override
    public int findColumn(String columnName) {
        int index = -1;

        if (columnIndex == null) {
            return -1;
        }

        if (columnIndex.containsKey(columnName)) {
            // An exact match wins; otherwise only the fully lower-cased name is tried, so case
            // mismatches are caught only for names stored in lower case. Example: "ID" finds the
            // key "id", but "id" does not find the key "ID".
            index = ((Integer) columnIndex.get(columnName)).intValue();
        } else {
            // Check for case mismatches.
            String sf = columnName.toLowerCase();
            if (columnIndex.containsKey(sf)) {
                index = ((Integer) columnIndex.get(sf)).intValue();
            }
        }
        return index;
    }

    @Override
    public boolean next() {
        // The cursor keeps moving past the end on repeated calls, and currentRow still holds the
        // last row after next() returns false.
        rowCursor++;
        if (rowCursor < rowCount) {
            currentRow = (Record) rows.get(rowCursor);
            return true;
        }
        return false;
    }

    @Override
    public int getRowCount() throws ProcessingException {
        return rowCount;
    }

    @Override
    public boolean hasValue(int columnNumber) throws ProcessingException {
        // True for the NULL marker and any non-null value, false only when the row has no value at
        // all; before the first next() call it returns true.
        if (currentRow != null) {
            String value = currentRow.getValue(columnNumber);
            if (NullValue.NULL_VALUE.equals(value)) {
                return true;
            }
            if (value == null) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public String getString(int columnNumber) throws ProcessingException {
        if (currentRow != null) {
            String value = currentRow.getValue(columnNumber);
            if (NullValue.NULL_VALUE.equals(value)) {
                return null;
            }
            return value;
        }
        return null;
    }

    @Override
    public int readBytes(int columnNumber, byte[] buffer, int bufferPos, int bufferLength) throws ProcessingException {
        if (currentRow != null) {
            Object value;
            if (columnIndex != null) {
                // With a column index, the raw value comes from the wrapped message's value list
                // so that stream objects are visible; this requires the row to be a
                // MessageWrapper.
                value = ((MessageWrapper) currentRow).getMessage().getValues().get(columnNumber);
            } else {
                value = currentRow.getValue(columnNumber);
            }

            if (NullValue.NULL_VALUE.equals(value)) {
                return -1;
            }
            // Each call reads the next chunk of the stream and returns the number of bytes read,
            // or -1 at its end; a non-stream value also returns -1.
            if (value instanceof InputStream) {
                try {
                    return ((InputStream) value).read(buffer, bufferPos, bufferLength);
                } catch (IOException ioex) {
                    throw new ProcessingException("", StringUtils2.getErrorMessage(ioex), ioex);
                }
            }
        }
        return -1;
    }
}
