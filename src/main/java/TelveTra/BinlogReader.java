/*
 * Reads binary log events one after another from a file cursor. open checks the magic bytes.
 * readEvent parses each event's little-endian header and then dispatches on its type: the format
 * description sets whether bodies end in a checksum, table maps are kept by table id, and row
 * events keep their body pending. readRows decodes that pending body with the table map whose id
 * it names, so the map must already have been read and readRows must come before the next
 * readEvent, which drops any pending body. Column values are decoded by type code and the metadata
 * stored in the table map.
 */
package TelveTra;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a MySQL binary log file (format v4, MySQL 5.0 and later) event by event. Table maps are
 * kept by table id; a row event comes back with its table id, and its rows are decoded by
 * readRows or passed over by skipRows. Events end with a CRC32 when the format description event
 * says so; the checksum is dropped, not checked.
 */
public class BinlogReader {
	private static final byte[] MAGIC = { (byte) 0xFE, 'b', 'i', 'n' };
	private static final int HEADER_SIZE = 19;
	/**
	 * The number of bytes that hold 0 to 9 leftover decimal digits; for example, 5 digits take 3
	 * bytes.
	 */
	private static final int[] DIG2BYTES = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 4 };

	private RandomAccessFile file;
	private String path;
	/**
	 * Advanced by each event's size, not by the header's next position.
	 */
	private long position;
	private boolean autoClose;
	/**
	 * When true, the last 4 bytes of every body after the format description are left out of
	 * decoding.
	 */
	private boolean checksum;
	/**
	 * A later map with the same table id replaces the earlier one.
	 */
	private final Map<Long, TableMapEvent> tableMaps = new HashMap<Long, TableMapEvent>();

	/** The body of the last row event, until readRows or skipRows. */
	private RowsEvent pendingEvent;
	/**
	 * The pending body without its checksum; pendingOffset is where the row data starts.
	 */
	private byte[] pendingBody;
	private int pendingOffset;

	/**
	 * Opens the file; a start position of 4 or more reads from that event offset, else from the
	 * first event. The format description event is read first either way.
	 */
	public void open(String path, long startPosition) throws Exception {
		// Releases any file and pending row that were open before; the table maps and the checksum
		// flag are left as they were.
		close();
		this.path = path;
		file = new RandomAccessFile(path, "r");
		byte[] magic = new byte[4];
		if (file.length() < 4) {
			throw new ProcessingException("[BinlogReader]", "The file '" + path + "' is not a MySQL binary log.");
		}
		file.readFully(magic);
		for (int i = 0; i < 4; i++) {
			if (magic[i] != MAGIC[i]) {
				throw new ProcessingException("[BinlogReader]", "The file '" + path + "' is not a MySQL binary log.");
			}
		}
		position = 4;
		// The event at offset 4 is read first so the checksum flag is known before jumping;
		// startPosition must fall on an event boundary.
		if (startPosition > 4) {
			BinlogEvent first = readEvent();
			if (first == null || first.type != 15) {
				throw new ProcessingException("[BinlogReader]", "The binary log '" + path + "' does not start with a format description event.");
			}
			position = startPosition;
		}
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	/** The file offset of the next event. */
	public long getPosition() {
		return position;
	}

	public TableMapEvent getTableMap(long tableId) throws ProcessingException {
		TableMapEvent map = tableMaps.get(tableId);
		if (map == null) {
			throw new ProcessingException("[BinlogReader]", "No TABLE_MAP_EVENT was read for table id " + tableId + ".");
		}
		return map;
	}

	/** The next event, or null at the end of the file (which closes it when auto close is on). */
	public BinlogEvent readEvent() throws Exception {
		pendingEvent = null;
		pendingBody = null;
		if (file == null) {
			return null;
		}
		// Fewer than 19 bytes left, a partial header included, counts as the end of the file.
		if (position + HEADER_SIZE > file.length()) {
			if (autoClose) {
				close();
			}
			return null;
		}
		file.seek(position);
		byte[] head = new byte[HEADER_SIZE];
		file.readFully(head);
		BinlogEvent header = new BinlogEvent();
		// Header layout: timestamp in bytes 0 to 3, type in byte 4, server id in 5 to 8, event
		// size in 9 to 12, next position in 13 to 16, flags in 17 and 18.
		header.timestamp = uint(head, 0, 4);
		header.type = head[4] & 0xFF;
		header.serverId = uint(head, 5, 4);
		header.eventSize = uint(head, 9, 4);
		header.nextPosition = uint(head, 13, 4);
		header.flags = (int) uint(head, 17, 2);
		// The size must cover at least the header and must end inside the file, so the body array
		// is never larger than the bytes remaining.
		if (header.eventSize < HEADER_SIZE || position + header.eventSize > file.length()) {
			throw new ProcessingException("[BinlogReader]", "The event at " + position + " of '" + path + "' is cut off.");
		}
		byte[] body = new byte[(int) header.eventSize - HEADER_SIZE];
		file.readFully(body);
		position += header.eventSize;

		if (header.type == 15) {
			readFormatDescription(body);
			return header;
		}
		// The end of the decodable body, excluding any trailing checksum.
		int length = checksum ? body.length - 4 : body.length;
		switch (header.type) {
		case 4: {
			RotateEvent rotate = new RotateEvent();
			rotate.setHeader(header);
			// An 8-byte position, then the next file name, which runs to the end of the body.
			rotate.position = uint(body, 0, 8);
			rotate.nextFile = new String(body, 8, length - 8, "UTF-8");
			return rotate;
		}
		case 19: {
			TableMapEvent map = readTableMap(body, length);
			map.setHeader(header);
			tableMaps.put(map.tableId, map);
			return map;
		}
		// The table id takes 6 bytes and 2 flag bytes follow, so data starts at 8; for v2 events,
		// an extra-data length of 2 gives offset 10.
		case 20: case 21: case 22: case 23: case 24: case 25: case 30: case 31: case 32: {
			RowsEvent rows = new RowsEvent();
			rows.setHeader(header);
			rows.tableId = uint(body, 0, 6);
			int offset = 8;
			if (header.type >= 30) {
				// v2 events carry extra data whose length counts its own two bytes
				offset += (int) uint(body, 8, 2);
			}
			pendingEvent = rows;
			// Truncating the copy to length means the row loop in readRows stops before any
			// checksum.
			pendingBody = java.util.Arrays.copyOf(body, length);
			pendingOffset = offset;
			return rows;
		}
		default:
			return header;
		}
	}

	/** Decodes the rows of the row event readEvent returned last. */
	public void readRows() throws Exception {
		// Succeeds only if readEvent just returned a row event and neither readRows nor skipRows
		// has run since.
		if (pendingEvent == null) {
			throw new ProcessingException("[BinlogReader]", "No row event is waiting to be read.");
		}
		RowsEvent event = pendingEvent;
		TableMapEvent map = getTableMap(event.tableId);
		int[] cursor = { pendingOffset };
		// First the column count, then the bitmap of columns the rows carry; update events carry a
		// second bitmap for the after image.
		int count = (int) lengthEncoded(pendingBody, cursor);
		BitSet present = bitmap(pendingBody, cursor, count);
		BitSet presentAfter = event.isUpdate() ? bitmap(pendingBody, cursor, count) : null;
		event.rows = new ArrayList<Object[]>();
		event.rowsAfter = event.isUpdate() ? new ArrayList<Object[]>() : null;
		// For updates, each before row is followed by its after row, and the loop runs to the end
		// of the body.
		while (cursor[0] < pendingBody.length) {
			event.rows.add(readRow(map, present, count, cursor));
			if (presentAfter != null) {
				event.rowsAfter.add(readRow(map, presentAfter, count, cursor));
			}
		}
		// Clears the pending body, so a second call throws.
		skipRows();
	}

	/** Passes over the rows of the row event readEvent returned last. */
	public void skipRows() {
		pendingEvent = null;
		pendingBody = null;
	}

	public void close() throws IOException {
		skipRows();
		if (file != null) {
			try {
				file.close();
			} finally {
				// file is set to null even when close throws.
				file = null;
			}
		}
	}

	private void readFormatDescription(byte[] body) throws Exception {
		// The 2-byte binlog version comes first, then a 50-byte server version padded with NULs,
		// which is cut at the first NUL.
		String version = new String(body, 2, 50, "ISO-8859-1").trim();
		int end = version.indexOf('\0');
		version = end >= 0 ? version.substring(0, end) : version;
		// From 5.6.1 the event ends with the checksum algorithm (1 = CRC32) and its own checksum.
		checksum = versionAtLeast(version, 5, 6, 1) && (body[body.length - 5] & 0xFF) == 1;
	}

	/**
	 * Compares the parts in order and the first unequal part decides; for example, "5.6.12-log"
	 * against 5.6.1 is decided at 12 > 1 and gives true, while "5.5.40" gives false at 5 < 6. Text
	 * after a part's leading digits is dropped, and missing parts count as 0.
	 */
	private static boolean versionAtLeast(String version, int... minimum) {
		String[] parts = version.split("[.-]");
		for (int i = 0; i < minimum.length; i++) {
			int value = i < parts.length ? StringUtils2.toInt(parts[i].replaceAll("\\D.*", ""), 0) : 0;
			if (value != minimum[i]) {
				return value > minimum[i];
			}
		}
		return true;
	}

	/**
	 * Body layout: table id, 2 flag bytes, a length byte and name for the database, then a NUL
	 * (hence the +1), the same for the table, then the column count, one type byte per column, the
	 * metadata block and the nullable bitmap.
	 */
	private TableMapEvent readTableMap(byte[] body, int length) throws Exception {
		TableMapEvent map = new TableMapEvent();
		map.tableId = uint(body, 0, 6);
		int[] cursor = { 8 };
		int dbLength = body[cursor[0]++] & 0xFF;
		map.database = new String(body, cursor[0], dbLength, "UTF-8");
		cursor[0] += dbLength + 1;
		int tableLength = body[cursor[0]++] & 0xFF;
		map.table = new String(body, cursor[0], tableLength, "UTF-8");
		cursor[0] += tableLength + 1;
		int count = (int) lengthEncoded(body, cursor);
		map.columnTypes = new int[count];
		for (int i = 0; i < count; i++) {
			map.columnTypes[i] = body[cursor[0]++] & 0xFF;
		}
		int metaLength = (int) lengthEncoded(body, cursor);
		int metaEnd = cursor[0] + metaLength;
		map.columnMeta = new int[count];
		for (int i = 0; i < count; i++) {
			int at = cursor[0];
			switch (map.columnTypes[i]) {
			case 4: case 5: case 17: case 18: case 19: case 245: case 252: case 255:
				// These types have one metadata byte.
				map.columnMeta[i] = body[at] & 0xFF;
				cursor[0] += 1;
				break;
			case 15: case 253: case 16:
				// These types have two little-endian metadata bytes.
				map.columnMeta[i] = (int) uint(body, at, 2);
				cursor[0] += 2;
				break;
			case 246: case 247: case 248: case 254:
				// precision then scale, or real type then length: kept as first << 8 | second
				map.columnMeta[i] = ((body[at] & 0xFF) << 8) | (body[at + 1] & 0xFF);
				cursor[0] += 2;
				break;
			default:
				break;
			}
		}
		// Jumps to the end of the block, so a type whose metadata is not read here cannot shift
		// the bitmap that follows.
		cursor[0] = metaEnd;
		BitSet nulls = bitmap(body, cursor, count);
		map.nullable = new boolean[count];
		for (int i = 0; i < count; i++) {
			map.nullable[i] = nulls.get(i);
		}
		return map;
	}

	private Object[] readRow(TableMapEvent map, BitSet present, int count, int[] cursor) throws Exception {
		// The null bitmap has one bit per present column only; for example, with columns {0, 2}
		// present and null bits 0b10, column 2 is null. Absent and null columns stay null in the
		// row.
		BitSet nulls = bitmap(pendingBody, cursor, present.cardinality());
		Object[] row = new Object[count];
		int presentIndex = 0;
		for (int i = 0; i < count; i++) {
			if (!present.get(i)) {
				continue;
			}
			if (!nulls.get(presentIndex++)) {
				row[i] = readValue(map.columnTypes[i], map.columnMeta[i], cursor);
			}
		}
		return row;
	}

	private Object readValue(int type, int meta, int[] cursor) throws Exception {
		byte[] b = pendingBody;
		int at = cursor[0];
		switch (type) {
		case 1:
			cursor[0] += 1;
			return (int) b[at];
		case 2:
			cursor[0] += 2;
			// The cast to short restores the sign of the 2-byte value.
			return (int) (short) uint(b, at, 2);
		case 9:
			cursor[0] += 3;
			// Shifting left by 8 and then arithmetically right extends the sign of the 3-byte
			// value; 0xFFFFFF becomes -1.
			return ((int) uint(b, at, 3) << 8) >> 8;
		case 3:
			cursor[0] += 4;
			return (int) uint(b, at, 4);
		case 8:
			cursor[0] += 8;
			return uint(b, at, 8);
		case 4:
			cursor[0] += 4;
			return Float.intBitsToFloat((int) uint(b, at, 4));
		case 5:
			cursor[0] += 8;
			return Double.longBitsToDouble(uint(b, at, 8));
		case 246:
			// Precision is in the high byte and scale in the low byte.
			return readDecimal(meta >> 8, meta & 0xFF, cursor);
		case 13: {
			cursor[0] += 1;
			int year = b[at] & 0xFF;
			// The byte is years after 1900, and 0 stays 0.
			return year == 0 ? 0 : year + 1900;
		}
		case 10: {
			cursor[0] += 3;
			int v = (int) uint(b, at, 3);
			// Day in the low 5 bits, month in the next 4, year from bit 9.
			return new MySqlDateTime(v >> 9, (v >> 5) & 15, v & 31, 0, 0, 0, 0);
		}
		case 12: {
			cursor[0] += 8;
			long v = uint(b, at, 8);
			// The value holds the date digits and then six time digits as one decimal number.
			long date = v / 1000000L;
			long time = v % 1000000L;
			return new MySqlDateTime((int) (date / 10000), (int) (date / 100 % 100), (int) (date % 100),
					(int) (time / 10000), (int) (time / 100 % 100), (int) (time % 100), 0);
		}
		case 18: {
			cursor[0] += 5;
			// Big-endian with a 2^39 offset; year * 13 + month sits in 17 bits from bit 22, then
			// day (5 bits), hour (5), minute (6) and second (6); microseconds are reduced to
			// milliseconds.
			long v = bigEndian(b, at, 5) - 0x8000000000L;
			int micros = readFraction(meta, cursor);
			long yearMonth = (v >> 22) & 0x1FFFF;
			return new MySqlDateTime((int) (yearMonth / 13), (int) (yearMonth % 13), (int) ((v >> 17) & 31),
					(int) ((v >> 12) & 31), (int) ((v >> 6) & 63), (int) (v & 63), micros / 1000);
		}
		case 7:
			cursor[0] += 4;
			return new MySqlTimestamp(uint(b, at, 4), 0);
		case 17: {
			cursor[0] += 4;
			long seconds = bigEndian(b, at, 4);
			return new MySqlTimestamp(seconds, readFraction(meta, cursor) / 1000);
		}
		case 11: {
			cursor[0] += 3;
			// A signed 3-byte value of hhmmss digits; for example, -10203 gives hours -1, minutes
			// 2 and seconds 3, with only the hours carrying the sign.
			int v = ((int) uint(b, at, 3) << 8) >> 8;
			int sign = v < 0 ? -1 : 1;
			v = Math.abs(v);
			return new MySqlTime(sign * (v / 10000), v / 100 % 100, v % 100, 0);
		}
		case 19:
			return readTime2(meta, cursor);
		case 15: case 253:
			// The length prefix is 1 byte when the maximum length is under 256, else 2.
			return readBytes(meta < 256 ? 1 : 2, cursor);
		case 254: case 247: case 248: {
			int realType = meta >> 8;
			int length = meta & 0xFF;
			if ((realType & 0x30) != 0x30) {
				// CHAR lengths over 255 keep two more bits in the type byte
				length |= ((realType & 0x30) ^ 0x30) << 4;
				realType |= 0x30;
			}
			// For these real types the value is a little-endian integer of length bytes.
			if (realType == 247) {
				cursor[0] += length;
				return (int) uint(b, at, length);
			}
			if (realType == 248) {
				cursor[0] += length;
				return uint(b, at, length);
			}
			return readBytes(length < 256 ? 1 : 2, cursor);
		}
		case 16: {
			// Whole bytes from the high metadata byte, plus one more when leftover bits are given.
			int length = (meta >> 8) + ((meta & 0xFF) > 0 ? 1 : 0);
			cursor[0] += length;
			return java.util.Arrays.copyOfRange(b, at, at + length);
		}
		case 252: case 245: case 255:
			// The metadata is the size of the length prefix.
			return readBytes(meta, cursor);
		default:
			throw new ProcessingException("[BinlogReader]", "The binlog column type " + type + " is not supported.");
		}
	}

	private byte[] readBytes(int lengthSize, int[] cursor) {
		int length = (int) uint(pendingBody, cursor[0], lengthSize);
		int start = cursor[0] + lengthSize;
		cursor[0] = start + length;
		return java.util.Arrays.copyOfRange(pendingBody, start, start + length);
	}

	/** The fractional seconds that follow a TIME2, DATETIME2 or TIMESTAMP2, in microseconds. */
	private int readFraction(int digits, int[] cursor) {
		// 1 or 2 digits use 1 byte in hundredths (times 10000), 3 or 4 use 2 bytes (times 100), 5
		// or 6 use 3 bytes already in microseconds; 0 digits read nothing and give 0. For example,
		// 3 digits with value 123 give 12300.
		int size = (digits + 1) / 2;
		int value = (int) bigEndian(pendingBody, cursor[0], size);
		cursor[0] += size;
		return size == 1 ? value * 10000 : size == 2 ? value * 100 : value;
	}

	private MySqlTime readTime2(int digits, int[] cursor) {
		byte[] b = pendingBody;
		int at = cursor[0];
		long packed;
		// Six or more digits are stored as 6 bytes holding both parts, with a 2^47 offset.
		if (digits >= 5) {
			cursor[0] += 6;
			packed = bigEndian(b, at, 6) - 0x800000000000L;
		} else {
			cursor[0] += 3;
			long intPart = bigEndian(b, at, 3) - 0x800000L;
			long fraction = 0;
			if (digits >= 3) {
				fraction = bigEndian(b, at + 3, 2);
				cursor[0] += 2;
				// A negative time with a fraction borrows one from the integer part, so that the
				// integer part shifted left by 24 plus the fraction gives the right total.
				if (intPart < 0 && fraction != 0) {
					intPart++;
					fraction -= 0x10000;
				}
				fraction *= 100;
			} else if (digits >= 1) {
				fraction = b[at + 3] & 0xFF;
				cursor[0] += 1;
				if (intPart < 0 && fraction != 0) {
					intPart++;
					fraction -= 0x100;
				}
				fraction *= 10000;
			}
			packed = (intPart << 24) + fraction;
		}
		int sign = packed < 0 ? -1 : 1;
		packed = Math.abs(packed);
		long hms = packed >> 24;
		int micros = (int) (packed % (1L << 24));
		// hms holds hours in 10 bits from bit 12, then minutes and seconds in 6 bits each;
		// microseconds are reduced to milliseconds.
		return new MySqlTime(sign * (int) ((hms >> 12) % (1 << 10)), (int) ((hms >> 6) % 64), (int) (hms % 64), micros / 1000);
	}

	/** MySQL's binary DECIMAL: groups of nine digits in four big-endian bytes, the sign in the top bit. */
	private BigDecimal readDecimal(int precision, int scale, int[] cursor) {
		int integral = precision - scale;
		int fullIntegral = integral / 9;
		int restIntegral = integral % 9;
		int fullFraction = scale / 9;
		int restFraction = scale % 9;
		// For example, precision 10 and scale 2 leave 8 integral digits in 4 bytes and 2 fraction
		// digits in 1 byte, 5 bytes in all.
		int size = fullIntegral * 4 + DIG2BYTES[restIntegral] + fullFraction * 4 + DIG2BYTES[restFraction];
		byte[] d = java.util.Arrays.copyOfRange(pendingBody, cursor[0], cursor[0] + size);
		cursor[0] += size;
		// A set top bit marks a positive value; it is cleared, and every byte of a negative value
		// is inverted first.
		boolean positive = (d[0] & 0x80) != 0;
		d[0] ^= 0x80;
		if (!positive) {
			for (int i = 0; i < d.length; i++) {
				d[i] ^= 0xFF;
			}
		}
		StringBuilder text = new StringBuilder(positive ? "" : "-");
		int at = 0;
		if (restIntegral > 0) {
			// The leading partial group is written without padding and full groups are padded to 9
			// digits; for example, 1234.50 at (10, 2) reads 1234, then 50 padded to 2 digits.
			text.append(bigEndian(d, at, DIG2BYTES[restIntegral]));
			at += DIG2BYTES[restIntegral];
		}
		for (int i = 0; i < fullIntegral; i++) {
			text.append(String.format("%09d", bigEndian(d, at, 4)));
			at += 4;
		}
		if (scale > 0) {
			text.append('.');
			for (int i = 0; i < fullFraction; i++) {
				text.append(String.format("%09d", bigEndian(d, at, 4)));
				at += 4;
			}
			if (restFraction > 0) {
				text.append(String.format("%0" + restFraction + "d", bigEndian(d, at, DIG2BYTES[restFraction])));
			}
		}
		return new BigDecimal(text.toString());
	}

	private static BitSet bitmap(byte[] b, int[] cursor, int bits) {
		// ceil(bits / 8) bytes; BitSet.valueOf puts bit 0 in the low bit of the first byte.
		int size = (bits + 7) / 8;
		BitSet set = BitSet.valueOf(java.util.Arrays.copyOfRange(b, cursor[0], cursor[0] + size));
		cursor[0] += size;
		return set;
	}

	private static long lengthEncoded(byte[] b, int[] cursor) {
		int first = b[cursor[0]++] & 0xFF;
		// A first byte below 251 is the value itself, 252 is followed by 2 bytes, 253 by 3, and
		// any other first byte by 8.
		int size = first < 251 ? 0 : first == 252 ? 2 : first == 253 ? 3 : 8;
		if (size == 0) {
			return first;
		}
		long value = uint(b, cursor[0], size);
		cursor[0] += size;
		return value;
	}

	/** Little-endian unsigned (all eight bytes as a long). */
	private static long uint(byte[] b, int at, int size) {
		long value = 0;
		for (int i = size - 1; i >= 0; i--) {
			value = (value << 8) | (b[at + i] & 0xFF);
		}
		return value;
	}

	private static long bigEndian(byte[] b, int at, int size) {
		// Most significant byte first, as the temporal and decimal formats store it.
		long value = 0;
		for (int i = 0; i < size; i++) {
			value = (value << 8) | (b[at + i] & 0xFF);
		}
		return value;
	}
}
