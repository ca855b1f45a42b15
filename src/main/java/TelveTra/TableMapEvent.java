package TelveTra;

/**
 * TABLE_MAP_EVENT (19): the table that row events with its table id change, and its column
 * types, type metadata and nullability.
 */
public class TableMapEvent extends BinlogEvent {
	/**
	 * Row events name their table by this id, not by name.
	 */
	public long tableId;
	public String database;
	public String table;
	/**
	 * columnTypes, columnMeta and nullable are parallel, one entry per column in table order.
	 */
	public int[] columnTypes;
	/** Per column the type's metadata (length sizes, precision, fractional digits...), 0 where none. */
	public int[] columnMeta;
	public boolean[] nullable;
}
