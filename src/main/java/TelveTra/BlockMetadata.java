/*
 * Holds one row group's metadata as mutable state: column chunks are appended in call order, and
 * the row count and byte size start at zero until they are set.
 */
package TelveTra;

import java.util.ArrayList;

/**
 * One written row group: its column chunks, row count and byte size.
 */
public class BlockMetadata {
    private final ArrayList<ColumnChunkMetadata> columns = new ArrayList<ColumnChunkMetadata>();
    private long rowCount;
    private long totalByteSize;

    public void addColumn(ColumnChunkMetadata column) {
        columns.add(column);
    }

    /**
     * Returns the list itself, so a caller's changes alter this block.
     */
    public ArrayList<ColumnChunkMetadata> getColumns() {
        return columns;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    public long getTotalByteSize() {
        return totalByteSize;
    }

    public void setTotalByteSize(long totalByteSize) {
        this.totalByteSize = totalByteSize;
    }
}
