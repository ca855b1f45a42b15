/*
 * Turns a server's binlog into a result set of change rows for one table. next() drives a state
 * machine: state 1 asks the connection to dump a binlog file into a temp folder and opens it,
 * state 2 scans events for row events of the filtered table, state 3 walks the rows of the current
 * event, and state 4 means the log is exhausted. A rotate event deletes the current local file and
 * restarts at state 1 with the next file. getValue converts the current row's values by the
 * requested type code and answers extra columns for the source key and, when a source column is a
 * deleted flag, the delete marker.
 */
package TelveTra;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MySqlCdcResultSet implements PlanNode {

	/**
	 * Only next() changes it; once it is 4, every call logs the row count and returns false.
	 */
	private int state = 1;

	/**
	 * Dump parameters from setBinlogInfo; on rotation binlogFile moves to the next file and
	 * binlogPos to 4.
	 */
	private int serverId;
	private String binlogFile;
	private int binlogPos;
	/**
	 * Temp folder the dumped binlog files land in; rotation and close delete the current file from
	 * here.
	 */
	private String downloadFolder = StringUtils2.newTempFolder();
	private BinlogReader binlogReader;

	/**
	 * Row images of the current event; rowIndex selects the one getValue reads.
	 */
	private ArrayList<Object[]> rowValues;
	private int rowIndex;
	
	private MySqlConnection connection;
	private ScopeNode tableFilter;
	private ResultColumn[] columns;
	private boolean hasDeleteFlag = false;
	/**
	 * Value of the log_pos column for every row of the current event: file name plus the reader
	 * position after the event's rows were read.
	 */
	private String sourceKey;
	private boolean isDelete;
	/**
	 * Count of rows returned by next(), reported by getRowCount.
	 */
	private int rowsMatched;

	private BaseDialect fallbackValue = new BaseDialect();

	private ValueEncoder valueConverter = new ValueEncoder();

	/**
	 * For each requested column, index of the same-named source column (compared ignoring case) in
	 * a binlog row; the extra columns have no entry because getValue answers them first.
	 */
	private int[] columnIndexMap;
	private Object timestamp;
    private String eventType;

	/**
	 * Example: buildSourceKey("f1", "120") gives "mysql_cdc,f1,120", which splitSourceKey turns
	 * back into three parts unless a part itself contains a comma.
	 */
	public static String buildSourceKey(String fileName, String fileOffset) {
		return "mysql_cdc," + fileName + "," + fileOffset;
	}

	public static String[] splitSourceKey(String sourceKey) {
		return sourceKey.split(",");
	}

	/**
	 * columns must be non-empty, as the first column supplies catalog, schema and table for the
	 * extra columns. Output width is columns.length + 1 for log_pos, + 2 when a source column is a
	 * deleted flag; e.g. 3 columns with ordinals up to 5 plus a flag give 5 columns, log_pos at
	 * ordinal 6 and the flag at 7.
	 */
	public MySqlCdcResultSet(MySqlConnection connection, ScopeNode tableFilter, ColumnInfo2[] columns, ColumnInfo2[] sourceColumns) {
		for (ColumnInfo2 column : sourceColumns) {
			if (column.isDeletedFlag()) {
				hasDeleteFlag = true;
				break;
			}
		}
		this.columns = new ResultColumn[hasDeleteFlag ? columns.length + 2 : columns.length + 1];
		int maxPos = columns[0].getOrdinal();
		columnIndexMap = new int[columns.length];
		for (int index = 0; index < columns.length; index++) {
			int dataType = columns[index].getDataType();
			int columnSize = columns[index].getColumnSize();

			this.columns[index] = new ResultColumn(columns[index].getOrdinal(), columns[index].getCatalog(),
					columns[index].getSchema(), columns[index].getTable(), columns[index].getTable(),
					columns[index].getName(), columns[index].getName(), dataType,
					columns[index].getPrecision(), columnSize, columns[index].getScale(),
					columns[index].getRadix(), false, false, false, true, false, false, false,
					columns[index].getRemarks(), columns[index].getDefaultValue(), ColumnListUtil.getPropertyList(columns[index]));
			maxPos = columns[index].getOrdinal() > maxPos ? columns[index].getOrdinal() : maxPos;

			// position of this column inside the binlog row
			for (int index1 = 0; index1 < sourceColumns.length; index1++) {
				if (StringUtils2.equalsIgnoreCase(sourceColumns[index1].getName(), columns[index].getName())) {
					columnIndexMap[index] = index1;
					break;
				}
			}
		}
		this.columns[columns.length] = new ResultColumn(maxPos + 1, columns[0].getCatalog(),
				columns[0].getSchema(), columns[0].getTable(),
				columns[0].getTable(), "log_pos",
				"log_pos", 12, 0, 10,
				0, 0, false, false, false,
				true, false, false, false,
				"", null, null);
		// The flag column goes last so getValue finds it at length - 1 and the source key at
		// length - 2.
		if (hasDeleteFlag) {
			this.columns[columns.length + 1] = new ResultColumn(maxPos + 2,
					columns[0].getCatalog(), columns[0].getSchema(),
					columns[0].getTable(), columns[0].getTable(),
					"_cdatasync_deleted", "_cdatasync_deleted",
					16, 0, 5, 0, 0, false,
					false, false, true, false, false, false,
					"", null, null);
		}

		this.connection = connection;
		this.tableFilter = tableFilter;
	}

	/**
	 * Must run before the first next(); the values are read only while state is 1.
	 */
	public void setBinlogInfo(int serverId, String binlogFile, int binlogPos)
			throws Exception {
		this.serverId = serverId;
		this.binlogFile = binlogFile;
		this.binlogPos = binlogPos;
	}

	@Override
	public boolean isBeforeFirst() throws Exception {
		return false;
	}

	@Override
	public boolean next() throws Exception {
		// The dump runs once per binlog file; a start position above 4 is passed to the reader,
		// otherwise it opens with -1.
		if (this.state == 1) {
			boolean downloadPreviousLogs = (this.binlogPos > 4);
			ExecuteStatement executor = new ExecuteStatement(Statement2.identifier("SYS_COM_BINLOG_DUMP"), 4);
			QueryExpression expression = new QueryExpression(null, executor);
			PlanOptions sysOptions = new PlanOptions();
			sysOptions.add(new CallParameter("server_id", 4, this.serverId));
			sysOptions.add(new CallParameter("binlog_filename", 12, this.binlogFile));
			sysOptions.add(new CallParameter("binlog_pos", 4, this.binlogPos));
			sysOptions.add(new CallParameter("download_folder", 12, this.downloadFolder));
			PlanNode result = null;
			try {
				result = this.connection.execute(expression, sysOptions, 0);
			} catch (Exception e) {
				throw new ProcessingException("[MySQLCDCResultSet]", StringUtils2.format(
						"Failed to call SYS_COM_BINLOG_DUMP, error: {0}. Parameters: server_id={1}, binlog_filename={2}, binlog_pos={3}, download_folder={4}.",
						new String[]{StringUtils2.errorMessage(e), "" + this.serverId, this.binlogFile, "" + this.binlogPos,
						this.downloadFolder}), e);
			} finally {
				// The code reads the dumped file from downloadFolder, not the returned node, which
				// is closed whether or not the call failed.
				if (result != null) {
					result.close();
				}
			}

			this.binlogReader = new BinlogReader();
			this.binlogReader.open(StringUtils2.combinePath(this.downloadFolder, this.binlogFile),
					downloadPreviousLogs ? this.binlogPos : -1);
			this.binlogReader.setAutoClose(true);

			this.state = 2;
		}

		if (this.state == 2) {
			BinlogEvent event;
			// Events that are neither row events nor rotations are passed over.
			while ((event = this.binlogReader.readEvent()) != null) {
				if (event instanceof RowsEvent) {
					TableMapEvent tableMapEvent = this.binlogReader.getTableMap(((RowsEvent) event).tableId);
					// Schema and table names are matched case-sensitively; row events for other
					// tables are consumed with skipRows.
					if (tableMapEvent.database.equals(this.tableFilter.getSchemaName()) &&
							tableMapEvent.table.equals(this.tableFilter.getTableName())) {
						// readRows runs before the event's row lists are used below.
						this.binlogReader.readRows();
						RowsEvent rowEvent = (RowsEvent) event;

						switch (rowEvent.type) {
						case 20: // WRITE_ROWS_EVENT(v0)
						case 23: // WRITE_ROWS_EVENT(v1)
						case 30: // WRITE_ROWS_EVENT(v2)
							this.isDelete = false;
							this.rowValues = rowEvent.rows;
                            // The event time is multiplied by 1000 and parsed with the UNIXMILIS
                            // format, e.g. 12 becomes "12000".
                            this.timestamp = DateValue.parse(((rowEvent.timestamp * 1000L) + ""), "UNIXMILIS");
                            this.eventType = "I";
							break;
						case 21: // UPDATE_ROWS_EVENT(v0)
						case 24: // UPDATE_ROWS_EVENT(v1)
						case 31: // UPDATE_ROWS_EVENT(v2)
							this.isDelete = false;
							// Updates report the after images of the changed rows.
							this.rowValues = rowEvent.rowsAfter;
                            this.timestamp = DateValue.parse(((rowEvent.timestamp * 1000L) + ""), "UNIXMILIS");
                            this.eventType = "U";
							break;
						case 22: // DELETE_ROWS_EVENT(v0)
						case 25: // DELETE_ROWS_EVENT(v1)
						case 32: // DELETE_ROWS_EVENT(v2)
							// Without a delete-flag column a deletion cannot be marked, so delete
							// events are skipped.
							if (!this.hasDeleteFlag)
								continue;
							this.isDelete = true;
							this.rowValues = rowEvent.rows;
                            this.timestamp = DateValue.parse(((rowEvent.timestamp * 1000L) + ""), "UNIXMILIS");
                            this.eventType = "D";
							break;
						default:
							throw new ProcessingException("[MySQLCDCResultSet]",
									"The type of ROW_EVENT is unknown.");
						}

						// Events that carry no row images are skipped rather than returned.
						if (rowValues == null || rowValues.size() == 0)
							continue;

						this.sourceKey = buildSourceKey(this.binlogFile, StringUtils2.asString(this.binlogReader.getPosition()));
						this.rowIndex = 0;
						this.rowsMatched++;
						// The event's first row is returned now; later calls walk the rest in
						// state 3.
						this.state = 3;
						return true;
					} else {
						this.binlogReader.skipRows();
					}
				} else if (event instanceof RotateEvent) {
					// Rotation: close and delete the finished local file, then recurse into state
					// 1 to dump the next file from its start.
					this.binlogReader.close();
					StringUtils2.deleteFile(StringUtils2.combinePath(this.downloadFolder, this.binlogFile));
					RotateEvent rotateEvent = (RotateEvent) event;
					this.binlogFile = rotateEvent.nextFile;
					this.binlogPos = 4;
					this.state = 1;
					this.connection.log("This is a ROTATE_EVENT, will download the next binlog file: " + rotateEvent.nextFile, 1);
					return this.next();
				}
			}
			// End of file without a rotation: nothing is left, so this and later calls return
			// false.
			this.state = 4;
			this.connection.log("All events have been read", 1);
		}

		if (this.state == 3) {
			// After the event's last row, scanning resumes; with 3 rows, calls land on indices 0,
			// 1 and 2 and the fourth call goes back to state 2.
			if (this.rowIndex == this.rowValues.size() - 1) {
				this.state = 2;
				return this.next();
			} else {
				this.rowIndex += 1;
				this.rowsMatched += 1;
				return true;
			}
		}

		this.connection.log("Rows matched: [" + this.rowsMatched + "], binlog: " + this.binlogFile, 1);
		return false;
	}

	@Override
	public boolean wasNull(int column) throws Exception {
		return false;
	}

	@Override
	public void close() throws Exception {
		// Before the first next() nothing was opened or downloaded, so close does nothing then.
		if (this.binlogReader != null) {
			this.binlogReader.close();
			StringUtils2.deleteFile(StringUtils2.combinePath(this.downloadFolder, this.binlogFile));
		}
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		return this.columns;
	}

	@Override
	public Object getObject(int column) throws Exception {
		return this.getValue(column, this.columns[column].getDataType());
	}

	/**
	 * The extra columns are answered from fields before any row lookup. Otherwise the column index
	 * is checked against the row's value count, mapped through columnIndexMap, and a null value
	 * stays null.
	 */
	@Override
	public Object getValue(int column, int type) throws Exception {
		Object value;

		if (this.hasDeleteFlag) {
			if (column == this.columns.length - 1)
				return this.isDelete;
			else if (column == this.columns.length - 2)
				return this.sourceKey;
		} else {
			if (column == this.columns.length - 1)
				return this.sourceKey;
		}

		if (column >= this.rowValues.get(this.rowIndex).length)
			return null;

		int tablePosIndex = this.columnIndexMap[column];
		value = this.rowValues.get(this.rowIndex)[tablePosIndex];
		if (value == null)
			return null;

		switch (type) {
		// A byte array becomes its first byte, or false when empty, before boolean conversion.
		case 16:
			if (value instanceof byte[]) {
				byte[] byteValue = (byte[]) value;
				if (byteValue.length > 0)
					value = byteValue[0];
				else
					value = false;
			}
			return this.valueConverter.toBoolean(value, false);
		case -6:
			return this.valueConverter.toByte(value, (byte) 0);
		case 5:
			return (short) this.valueConverter.toInt(value, 0);
		case 4:
			return this.valueConverter.toInt(value, 0);
		case -5:
			return this.valueConverter.toLong(value, (long) 0);
		case 1:
		case 12:
			// Byte arrays are decoded as text rather than passed to the converter.
			if (value instanceof byte[]) {
				return StringUtils2.decodeBytes((byte[]) value);
			}
			return this.valueConverter.toText(value, (String) null);
		case 6:
			return this.valueConverter.toFloat(value, 0F);
		case 8:
			return this.valueConverter.toDouble(value, 0D);
		case 2:
		case 3:
			return this.valueConverter.toDecimal(value, (BigDecimal) null);
		case 91:
			if (value instanceof MySqlDateTime) {
				MySqlDateTime date = (MySqlDateTime) value;
				DateValue result = new DateValue(date.year, date.month, date.day);
				result.setKind(1);
				return result;
			} else if (value instanceof Integer) {
				DateValue result = new DateValue(((Integer) value).intValue(), 1, 1);
				result.setKind(1);
				return result;
			} else
				return this.valueConverter.toDate(value, (DateValue) null);
		case 92: {
			// The value must be a MySqlTime here; any other type fails the cast.
			MySqlTime timeValue = (MySqlTime) value;
			return TimeValue.of(timeValue.hours, timeValue.minutes, timeValue.seconds, timeValue.fraction);
		}
		case 93:
			if (value instanceof MySqlDateTime) {
				MySqlDateTime datetime = (MySqlDateTime) value;
				DateValue result = new DateValue(datetime.year, datetime.month, datetime.day, datetime.hour, datetime.minute,
						datetime.second, datetime.fraction);
				// Ticks are set from the local-time reading of the fields.
				result.setTicks(result.toLocalTicks());
				return result;
			} else if (value instanceof MySqlTimestamp) {
				MySqlTimestamp time = (MySqlTimestamp) value;
				// Ticks are a fixed base plus seconds times 10,000,000 plus millis times 10,000;
				// e.g. seconds 2 and millis 5 add 20,050,000.
				long ticks = 621355968000000000L + time.seconds * 1000L * 10000L + time.millis * 10000L;
				return new DateValue(ticks);
			} else
				return this.valueConverter.toDate(value, (DateValue) null);
		case -4:
		case -3:
		case -2:
		case 2004:
			// Byte arrays pass through, strings are encoded to bytes, and other values go to the
			// converter.
			if (value instanceof byte[]) {
				return value;
			}
			if (value instanceof String) {
				return StringUtils2.toBytes((String) value);
			}
			return this.valueConverter.toBytes(value, (byte[]) null);
		// Unlisted type codes return the raw binlog value.
		default:
			return value;
		}
	}

	@Override
	public int getColumnCount() {
		return this.columns.length;
	}

	@Override
	public int getRowCount() throws Exception {
		return this.rowsMatched;
	}

	@Override
	public void setContext(CommandInfo cmd) {
	}

	/**
	 * @return the timestamp
	 */
	public Object getTimestamp() {
		// Time of the current event, shared by all of its rows; null before the first row.
		return timestamp;
	}

    /**
     * @return the eventType
     */
    public Object getEventType() {
        // "I", "U" or "D" for the current insert, update or delete event.
        return eventType;
    }
}
