package TelveTra;

/**
 * An event of a MySQL binary log (format v4): its 19-byte header. Events the reader does not
 * decode further come as this class.
 */
public class BinlogEvent {
	/** Seconds since 1970 when the statement began. */
	public long timestamp;
	public int type;
	public long serverId;
	/** The whole event's size, header and checksum included. */
	public long eventSize;
	/** The file offset of the next event. */
	public long nextPosition;
	/**
	 * The two header bytes at offset 17, read as unsigned.
	 */
	public int flags;

	/**
	 * Lets the decoded subclasses carry the header of the event they were read from.
	 */
	void setHeader(BinlogEvent header) {
		this.timestamp = header.timestamp;
		this.type = header.type;
		this.serverId = header.serverId;
		this.eventSize = header.eventSize;
		this.nextPosition = header.nextPosition;
		this.flags = header.flags;
	}
}
