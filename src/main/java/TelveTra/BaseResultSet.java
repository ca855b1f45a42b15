/*
 * Adapts a PlanNode row source to java.sql.ResultSet. Every typed getter goes through value(),
 * which checks the open flag, that the cursor sits on a row, and the 1-based index, then reads the
 * plan with a 0-based index and records the null flag that wasNull() and getObject(int, Class)
 * read later. Numeric getters share decimal() and date and time getters share dateTime(), so each
 * conversion rule lives in one place, and each label-based getter resolves its label with
 * findColumn before delegating. Position lives in row and afterLast: next() advances them,
 * moveTo() sets them from what a ScrollableCursor reports, and position() turns them back into a
 * cursor position. Column descriptions are fetched once and cached, and the nested MetaData reads
 * that same array.
 */
package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Map;

/**
 * A read-only JDBC result set over the engine's row cursor. Values are converted to the type
 * each getter asks for; the metadata comes from the cursor's columns. Over a ScrollableCursor it
 * is TYPE_SCROLL_INSENSITIVE and moves back and forth; otherwise forward-only.
 */
public class BaseResultSet implements ResultSet
{
	/**
	 * The row source that every getter, next() and close() act on; its column indexes are 0-based
	 * while JDBC's are 1-based, so value() subtracts one before each read.
	 */
	private final PlanNode plan;

	/** The plan where it can move back and forth, else null. */
	private final ScrollableCursor scroll;

	private final BaseConnection connection;

	/**
	 * Set after construction through setStatement; while it is null, getHoldability reports
	 * CLOSE_CURSORS_AT_COMMIT and close() has no statement to close.
	 */
	private Statement statement;

	/**
	 * Filled on first use by columns() and kept for the life of the result set, so the plan is
	 * asked for its columns once, unless that first call fails and leaves it null.
	 */
	private ColumnInfo2[] columns;

	/**
	 * The 1-based number of the current row, 0 before the first. When forward-only, next() counts
	 * it up; when scrollable, moveTo() sets it from the cursor. After the last row it keeps the
	 * count of rows passed, which is why isAfterLast tests row > 0 to tell an empty result apart.
	 */
	private int row;

	/**
	 * Set when next() finds no more rows or moveTo lands past the last row; while it is set,
	 * value() refuses to read and getRow() reports 0.
	 */
	private boolean afterLast;

	private boolean closed;

	/**
	 * Written by each value() call that gets past its checks, so wasNull() and getObject(int,
	 * Class) describe the last column actually read; a value() call that throws early leaves the
	 * old flag in place.
	 */
	private boolean lastWasNull;

	/**
	 * Kept between setFetchSize and getFetchSize; 0 is a valid value and negative ones are
	 * refused.
	 */
	private int fetchSize;

	private SQLWarning warnings;

	public BaseResultSet(PlanNode plan, BaseConnection connection) throws SQLException
	{
		this.plan = plan;
		// Fixed here once: scroll() and isLast() test this field, so for a plan that is not a
		// ScrollableCursor, absolute, relative, previous, first, last, beforeFirst and afterLast
		// all throw an SQLException.
		this.scroll = plan instanceof ScrollableCursor ? (ScrollableCursor) plan : null;
		this.connection = connection;
	}

	static SQLException toSqlException(Exception error)
	{
		// Every exception from the plan or cursor passes through here, so the choice of
		// SQLException and SQLState is made in ErrorFactory, not in this class.
		return ErrorFactory.toSqlException(error);
	}

	/** Sets the statement that made this result set. */
	public void setStatement(Statement statement)
	{
		this.statement = statement;
	}

	private void checkOpen() throws SQLException
	{
		// Guards reads, moves and property calls once close() has run; isClosed() and close() do
		// not call it. SQLState 24000 is the invalid cursor state code.
		if (closed)
		{
			throw new SQLException("The result set is closed.", "24000");
		}
	}

	private ColumnInfo2[] columns() throws SQLException
	{
		// checkOpen runs even when the array is already cached, so metadata is refused after
		// close. The cache is assigned only after getColumns returns, so a failing call leaves it
		// null and the next call tries again.
		checkOpen();
		if (columns == null)
		{
			try
			{
				columns = plan.getColumns();
			}
			catch (Exception e)
			{
				throw toSqlException(e);
			}
		}
		return columns;
	}

	private static SQLException notSupported(String what)
	{
		// A SQLFeatureNotSupportedException, so callers can catch an absent feature separately
		// from a data or state error.
		return new SQLFeatureNotSupportedException(what + " is not supported.");
	}

	private static SQLException readOnly()
	{
		return new SQLFeatureNotSupportedException("The result set is read-only.");
	}

	private static SQLException forwardOnly()
	{
		// A plain SQLException with state 24000, unlike notSupported, because the feature exists
		// but this cursor's type does not allow it.
		return new SQLException("The result set is TYPE_FORWARD_ONLY.", "24000");
	}

	/** The scrollable cursor, or the error of a forward-only result set. */
	private ScrollableCursor scroll() throws SQLException
	{
		// checkOpen comes first, so on a closed result set the closed error wins over the
		// forward-only one.
		checkOpen();
		if (scroll == null)
		{
			throw forwardOnly();
		}
		return scroll;
	}

	/**
	 * Moves a scrollable cursor to a position (0: before the first row, size + 1: after the last;
	 * beyond them it stops there); true where it is on a row then.
	 */
	private boolean moveTo(long position) throws SQLException
	{
		ScrollableCursor cursor = scroll();
		try
		{
			// The clamp is done in long because afterLast() passes Long.MAX_VALUE and absolute can
			// pass a negative sum. With size 5, a request of 9 becomes 6 and a request of -3
			// becomes 0, so the value is kept between 0 and size + 1 before the int cast.
			int size = cursor.getSize();
			cursor.setPosition((int) Math.max(0, Math.min(position, size + 1L)));
			// State is taken from the position the cursor reports after the move, not from the one
			// requested. Past the end, row is pinned to size and afterLast is set, so at size 5 a
			// landing on 6 leaves row 5 and returns false; a landing on 0 leaves row 0 and also
			// returns false.
			int at = cursor.getPosition();
			afterLast = at > size;
			row = afterLast ? size : at;
			return at >= 1 && !afterLast;
		}
		catch (Exception e)
		{
			throw toSqlException(e);
		}
	}

	/** The position of a scrollable cursor, size + 1 after the last row. */
	private long position() throws SQLException
	{
		try
		{
			// The inverse of moveTo's state. With size 5, afterLast gives 6, so previous() asks
			// for 5 and lands on the last row; otherwise row is the position itself, with 0 before
			// the first row.
			return afterLast ? scroll().getSize() + 1L : row;
		}
		catch (Exception e)
		{
			throw toSqlException(e);
		}
	}

	/** The value of a column of the current row, null where it is null. */
	private Object value(int columnIndex) throws SQLException
	{
		checkOpen();
		// row == 0 covers both the position before the first row and an empty result; afterLast
		// covers the far end.
		if (row == 0 || afterLast)
		{
			throw new SQLException("The result set is not on a row.", "24000");
		}
		// The index is checked 1-based against the cached columns; 07009 is the invalid descriptor
		// index state. columns() also rechecks the open flag.
		if (columnIndex < 1 || columnIndex > columns().length)
		{
			throw new SQLException("Index out of range: The index must be between 1 and " + columns().length + ".", "07009");
		}
		try
		{
			Object value = plan.getObject(columnIndex - 1);
			// A value counts as null when the plan hands back null or when the plan's wasNull says
			// so for that column. In the second case any placeholder object is dropped, so every
			// getter sees Java null for SQL NULL.
			lastWasNull = value == null || plan.wasNull(columnIndex - 1);
			return lastWasNull ? null : value;
		}
		catch (Exception e)
		{
			throw toSqlException(e);
		}
	}

	private static SQLException cannotConvert(Object value, String type)
	{
		// 22018 is the invalid character value for cast state; the offending value goes into the
		// message through its toString.
		return new SQLException("Cannot convert the value '" + value + "' to " + type + ".", "22018");
	}

	private BigDecimal decimal(int columnIndex) throws SQLException
	{
		Object value = value(columnIndex);
		// Shared by all numeric getters. Null passes through so each primitive getter can turn it
		// into 0 while wasNull() reports true.
		if (value == null || value instanceof BigDecimal)
		{
			return (BigDecimal) value;
		}
		if (value instanceof Boolean)
		{
			// Booleans map to 1 and 0, so getInt on a true column gives 1.
			return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		try
		{
			// Floating values go through BigDecimal.valueOf, which uses the shortest decimal text
			// of the double: 0.1 stays 0.1 instead of the long binary expansion. A Float is
			// widened first, so 0.1f comes out as 0.10000000149011612.
			if (value instanceof Double || value instanceof Float)
			{
				return BigDecimal.valueOf(((Number) value).doubleValue());
			}
			// Everything else, integers and text included, is parsed from its trimmed string form:
			// " 42 " gives 42 and "1e3" gives 1E+3, while "abc" raises 22018.
			return new BigDecimal(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			throw cannotConvert(value, "a number");
		}
	}

	private LocalDateTime dateTime(int columnIndex) throws SQLException
	{
		Object value = value(columnIndex);
		if (value == null)
		{
			return null;
		}
		// The java.sql checks must come before java.util.Date because Timestamp, Date and Time all
		// extend it; in another order they would take the millisecond branch, and a Timestamp
		// would lose its sub-millisecond nanoseconds.
		if (value instanceof Timestamp)
		{
			return ((Timestamp) value).toLocalDateTime();
		}
		if (value instanceof Date)
		{
			// A SQL date becomes midnight of its day, and a SQL time is placed on the epoch day,
			// so getDate and getTime can each take their own half back out.
			return ((Date) value).toLocalDate().atStartOfDay();
		}
		if (value instanceof Time)
		{
			return ((Time) value).toLocalTime().atDate(LocalDate.of(1970, 1, 1));
		}
		if (value instanceof java.util.Date)
		{
			// Any other java.util.Date is read as an instant and shown in the JVM's default zone,
			// because Timestamp.toLocalDateTime uses local fields.
			return new Timestamp(((java.util.Date) value).getTime()).toLocalDateTime();
		}
		try
		{
			// All other values are DateValue objects or text parsed by DateValue.parse. The
			// millisecond field is scaled to nanoseconds, so 250 ms become 250000000.
			DateValue date = value instanceof DateValue ? (DateValue) value : DateValue.parse(value.toString());
			return LocalDateTime.of(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond(), date.getMillisecond() * 1000000);
		}
		catch (IllegalArgumentException e)
		{
			throw cannotConvert(value, "a date");
		}
	}

	/** A wall-clock value read in the calendar's zone, as JDBC's Calendar getters ask. */
	private static long inZone(LocalDateTime value, Calendar calendar)
	{
		// A wall clock of 12:00 read with a calendar in a zone two hours ahead of UTC gives the
		// instant 10:00 UTC, whatever the JVM's default zone is.
		return value.atZone(calendar.getTimeZone().toZoneId()).toInstant().toEpochMilli();
	}

	public boolean next() throws SQLException
	{
		checkOpen();
		// Once the end has been reached, the plan is not asked again, so repeated next() calls
		// keep returning false.
		if (afterLast)
		{
			return false;
		}
		try
		{
			if (plan.next())
			{
				// row counts the rows delivered, so after three successful calls getRow() returns
				// 3.
				row++;
				return true;
			}
		}
		catch (Exception e)
		{
			throw toSqlException(e);
		}
		// Reached only when plan.next() returned false; an exception from the plan leaves
		// afterLast unset.
		afterLast = true;
		return false;
	}

	public void close() throws SQLException
	{
		if (!closed)
		{
			// The flag is set before the plan is closed, so a second close() does nothing even if
			// the first one threw.
			closed = true;
			try
			{
				plan.close();
			}
			catch (Exception e)
			{
				throw toSqlException(e);
			}
			// When closeOnCompletion is set on the owning statement, closing the result set closes
			// the statement too; this step runs only after the plan has closed without error.
			if (statement != null && statement.isCloseOnCompletion())
			{
				statement.close();
			}
		}
	}

	public boolean isClosed()
	{
		// Readable after close, unlike the other property methods, so callers can test the state
		// without catching an exception.
		return closed;
	}

	public boolean wasNull() throws SQLException
	{
		checkOpen();
		return lastWasNull;
	}

	public int findColumn(String columnLabel) throws SQLException
	{
		ColumnInfo2[] all = columns();
		// Labels are searched across all columns before any name is tried, so a label beats
		// another column's matching name. Within each pass the first match wins and case is
		// ignored, so duplicate labels always resolve to the leftmost column.
		for (int i = 0; i < all.length; i++)
		{
			if (columnLabel.equalsIgnoreCase(all[i].getLabel()))
			{
				return i + 1;
			}
		}
		for (int i = 0; i < all.length; i++)
		{
			if (columnLabel.equalsIgnoreCase(all[i].getName()))
			{
				return i + 1;
			}
		}
		// 42S22 is the column-not-found state. Every label-based getter passes through here, so an
		// unknown label fails before any conversion.
		throw new SQLException("The column '" + columnLabel + "' was not found.", "42S22");
	}

	public Object getObject(int columnIndex) throws SQLException
	{
		return value(columnIndex);
	}

	public String getString(int columnIndex) throws SQLException
	{
		Object value = value(columnIndex);
		if (value instanceof byte[])
		{
			// Binary values come out as hex text from CryptoUtil.encodeHex instead of
			// byte[].toString, which would print only an array identity.
			return CryptoUtil.encodeHex((byte[]) value);
		}
		if (value instanceof BigDecimal)
		{
			// toPlainString avoids exponent notation, so a decimal parsed from "1e3" prints as
			// 1000, not 1E+3.
			return ((BigDecimal) value).toPlainString();
		}
		return value == null ? null : value.toString();
	}

	public String getNString(int columnIndex) throws SQLException
	{
		return getString(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws SQLException
	{
		Object value = value(columnIndex);
		// SQL NULL reads as false, and wasNull() then returns true.
		if (value == null)
		{
			return false;
		}
		if (value instanceof Boolean)
		{
			return (Boolean) value;
		}
		if (value instanceof Number)
		{
			// Any non-zero number is true, 0.5 included, since the test uses doubleValue.
			return ((Number) value).doubleValue() != 0;
		}
		String text = value.toString().trim();
		// Text accepts only true and false in any case, or the digits 1 and 0, after trimming;
		// "yes" or "2" raise 22018.
		if (text.equalsIgnoreCase("true") || text.equals("1"))
		{
			return true;
		}
		if (text.equalsIgnoreCase("false") || text.equals("0"))
		{
			return false;
		}
		throw cannotConvert(value, "a boolean");
	}

	public byte getByte(int columnIndex) throws SQLException
	{
		// The narrow getters use BigDecimal's narrowing: the fraction is dropped and only the
		// low-order bits are kept, so 3.9 gives 3 and 300 read as a byte gives 44.
		BigDecimal value = decimal(columnIndex);
		return value == null ? 0 : value.byteValue();
	}

	public short getShort(int columnIndex) throws SQLException
	{
		BigDecimal value = decimal(columnIndex);
		return value == null ? 0 : value.shortValue();
	}

	public int getInt(int columnIndex) throws SQLException
	{
		BigDecimal value = decimal(columnIndex);
		return value == null ? 0 : value.intValue();
	}

	public long getLong(int columnIndex) throws SQLException
	{
		BigDecimal value = decimal(columnIndex);
		return value == null ? 0 : value.longValue();
	}

	public float getFloat(int columnIndex) throws SQLException
	{
		BigDecimal value = decimal(columnIndex);
		// floatValue and doubleValue round to the nearest representable value, and a magnitude
		// beyond the type's range becomes infinity instead of raising an error.
		return value == null ? 0 : value.floatValue();
	}

	public double getDouble(int columnIndex) throws SQLException
	{
		BigDecimal value = decimal(columnIndex);
		return value == null ? 0 : value.doubleValue();
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		return decimal(columnIndex);
	}

	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		BigDecimal value = decimal(columnIndex);
		// HALF_UP rounds ties away from zero: 2.345 at scale 2 gives 2.35, and -2.345 gives -2.35.
		return value == null ? null : value.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	public byte[] getBytes(int columnIndex) throws SQLException
	{
		Object value = value(columnIndex);
		if (value == null || value instanceof byte[])
		{
			return (byte[]) value;
		}
		// Non-binary values become the UTF-8 bytes of their text, so a non-ASCII character takes
		// two or more bytes.
		return value.toString().getBytes(StandardCharsets.UTF_8);
	}

	public Date getDate(int columnIndex) throws SQLException
	{
		LocalDateTime value = dateTime(columnIndex);
		// Date.valueOf keeps only the day; any time part is dropped.
		return value == null ? null : Date.valueOf(value.toLocalDate());
	}

	public Time getTime(int columnIndex) throws SQLException
	{
		LocalDateTime value = dateTime(columnIndex);
		// Time.valueOf takes hours, minutes and seconds only, so fractional seconds are lost here.
		return value == null ? null : Time.valueOf(value.toLocalTime());
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		LocalDateTime value = dateTime(columnIndex);
		// Timestamp.valueOf keeps the full nanosecond field and reads the fields as local time in
		// the JVM's default zone.
		return value == null ? null : Timestamp.valueOf(value);
	}

	public Date getDate(int columnIndex, Calendar calendar) throws SQLException
	{
		LocalDateTime value = dateTime(columnIndex);
		// With a calendar, midnight of the day is placed in the calendar's zone instead of the
		// default one. A null calendar or SQL NULL falls back to the plain getter, which reads the
		// column a second time.
		return value == null || calendar == null ? getDate(columnIndex) : new Date(inZone(value.toLocalDate().atStartOfDay(), calendar));
	}

	public Time getTime(int columnIndex, Calendar calendar) throws SQLException
	{
		LocalDateTime value = dateTime(columnIndex);
		// The time is put on the epoch day before zoning, matching how dateTime() stores bare
		// times.
		return value == null || calendar == null ? getTime(columnIndex) : new Time(inZone(value.toLocalTime().atDate(LocalDate.of(1970, 1, 1)), calendar));
	}

	public Timestamp getTimestamp(int columnIndex, Calendar calendar) throws SQLException
	{
		LocalDateTime value = dateTime(columnIndex);
		if (value == null || calendar == null)
		{
			return getTimestamp(columnIndex);
		}
		// inZone works in whole milliseconds, so setNanos restores the full fraction: a nano field
		// of 123456789 would otherwise come back as 123000000.
		Timestamp result = new Timestamp(inZone(value, calendar));
		result.setNanos(value.getNano());
		return result;
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		String value = getString(columnIndex);
		// Characters outside US-ASCII are replaced by '?' during encoding, as String.getBytes does
		// for unmappable characters.
		return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
	}

	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		throw notSupported("getUnicodeStream");
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		byte[] value = getBytes(columnIndex);
		// Both stream getters wrap a value already read into memory; nothing is streamed from the
		// plan itself.
		return value == null ? null : new ByteArrayInputStream(value);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		String value = getString(columnIndex);
		return value == null ? null : new StringReader(value);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException
	{
		return getCharacterStream(columnIndex);
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
	{
		// A missing or empty type map means no custom mapping, so the plain getter is used; a map
		// with any entries is refused, even if none of them concern this column.
		if (map == null || map.isEmpty())
		{
			return getObject(columnIndex);
		}
		throw notSupported("A type map");
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
	{
		Object value;
		// Each listed class goes through the matching typed getter, so the same conversion rules
		// and errors apply as when calling that getter directly.
		if (type == String.class)
		{
			value = getString(columnIndex);
		}
		else if (type == Integer.class)
		{
			value = getInt(columnIndex);
		}
		else if (type == Long.class)
		{
			value = getLong(columnIndex);
		}
		else if (type == Short.class)
		{
			value = getShort(columnIndex);
		}
		else if (type == Byte.class)
		{
			value = getByte(columnIndex);
		}
		else if (type == Double.class)
		{
			value = getDouble(columnIndex);
		}
		else if (type == Float.class)
		{
			value = getFloat(columnIndex);
		}
		else if (type == Boolean.class)
		{
			value = getBoolean(columnIndex);
		}
		else if (type == BigDecimal.class)
		{
			value = getBigDecimal(columnIndex);
		}
		else if (type == byte[].class)
		{
			value = getBytes(columnIndex);
		}
		else if (type == Timestamp.class)
		{
			value = getTimestamp(columnIndex);
		}
		else if (type == Date.class)
		{
			value = getDate(columnIndex);
		}
		else if (type == Time.class)
		{
			value = getTime(columnIndex);
		}
		else if (type == LocalDateTime.class || type == LocalDate.class || type == LocalTime.class)
		{
			LocalDateTime dateTime = dateTime(columnIndex);
			// One dateTime() read serves all three java.time types: LocalDate takes the day part
			// and LocalTime the clock part.
			value = dateTime == null ? null : type == LocalDateTime.class ? dateTime : type == LocalDate.class ? (Object) dateTime.toLocalDate() : dateTime.toLocalTime();
		}
		else
		{
			value = getObject(columnIndex);
			// The fallback does no conversion, so asking a text column for java.util.UUID raises
			// 22018 with the class name.
			if (value != null && !type.isInstance(value))
			{
				throw cannotConvert(value, type.getName());
			}
		}
		// Primitive-backed getters turn SQL NULL into 0 or false; testing lastWasNull here returns
		// null instead, so an Integer request on a NULL column yields null, not 0.
		return lastWasNull ? null : type.cast(value);
	}

	public Ref getRef(int columnIndex) throws SQLException
	{
		// This type and the ones in the following getters have no representation here, so each
		// getter throws SQLFeatureNotSupportedException instead of returning null.
		throw notSupported("getRef");
	}

	public Blob getBlob(int columnIndex) throws SQLException
	{
		throw notSupported("getBlob");
	}

	public Clob getClob(int columnIndex) throws SQLException
	{
		throw notSupported("getClob");
	}

	public NClob getNClob(int columnIndex) throws SQLException
	{
		throw notSupported("getNClob");
	}

	public Array getArray(int columnIndex) throws SQLException
	{
		throw notSupported("getArray");
	}

	public URL getURL(int columnIndex) throws SQLException
	{
		throw notSupported("getURL");
	}

	public RowId getRowId(int columnIndex) throws SQLException
	{
		throw notSupported("getRowId");
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		throw notSupported("getSQLXML");
	}

	public SQLWarning getWarnings() throws SQLException
	{
		checkOpen();
		return warnings;
	}

	public void clearWarnings() throws SQLException
	{
		checkOpen();
		warnings = null;
	}

	public String getCursorName() throws SQLException
	{
		throw notSupported("Named cursors");
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		// Each call builds a new MetaData over the cached array. That object does no open check of
		// its own, so it stays readable after this result set closes, while this method refuses
		// once closed.
		return new MetaData(columns());
	}

	public boolean isBeforeFirst() throws SQLException
	{
		checkOpen();
		try
		{
			// The local fields must show no row read and no end reached, and the plan must agree
			// too; the answer is false as soon as any one of them says otherwise.
			return row == 0 && !afterLast && plan.isBeforeFirst();
		}
		catch (Exception e)
		{
			throw toSqlException(e);
		}
	}

	public boolean isAfterLast() throws SQLException
	{
		checkOpen();
		// row > 0 makes an empty result report false, as JDBC asks when there are no rows; a
		// scroll move past the end of an empty cursor also leaves row at 0.
		return afterLast && row > 0;
	}

	public boolean isFirst() throws SQLException
	{
		checkOpen();
		// After the first successful next() or first(), row is 1; an empty result never gets
		// there.
		return row == 1 && !afterLast;
	}

	public boolean isLast() throws SQLException
	{
		// The forward-only test comes before checkOpen, so a closed forward-only result set
		// reports not-supported here instead of closed.
		if (scroll == null)
		{
			throw notSupported("isLast on a TYPE_FORWARD_ONLY result set");
		}
		try
		{
			// afterLast is tested first, so the cursor is not asked once the result set is past
			// the end.
			return !afterLast && scroll().isLast();
		}
		catch (Exception e)
		{
			throw toSqlException(e);
		}
	}

	public void beforeFirst() throws SQLException
	{
		moveTo(0);
	}

	public void afterLast() throws SQLException
	{
		// Long.MAX_VALUE is clamped by moveTo to size + 1, just past the last row, whatever the
		// size.
		moveTo(Long.MAX_VALUE);
	}

	public boolean first() throws SQLException
	{
		return moveTo(1);
	}

	public boolean last() throws SQLException
	{
		// -1 counts back from the end, so with 5 rows absolute computes 5 + 1 - 1 = 5.
		return absolute(-1);
	}

	/** A row by its number; a negative one counts back from the last row (-1: the last). */
	public boolean absolute(int position) throws SQLException
	{
		try
		{
			// Negative positions are converted with size + 1 + position in long: with 5 rows, -2
			// gives 4 and -9 gives -3, which moveTo clamps to 0, before the first row. absolute(0)
			// also lands before the first row and returns false.
			return moveTo(position >= 0 ? position : scroll().getSize() + 1L + position);
		}
		catch (SQLException e)
		{
			// SQLExceptions from scroll() or moveTo are passed on unchanged; only other exceptions
			// go to toSqlException.
			throw e;
		}
		catch (Exception e)
		{
			throw toSqlException(e);
		}
	}

	public boolean relative(int rows) throws SQLException
	{
		// Starts from position(), so with 5 rows relative(-2) from after the last (6) lands on row
		// 4, and relative(0) stays where it is.
		return moveTo(position() + rows);
	}

	public boolean previous() throws SQLException
	{
		// From before the first row this asks for -1, which moveTo clamps to 0, and the call
		// returns false.
		return moveTo(position() - 1);
	}

	public int getRow() throws SQLException
	{
		checkOpen();
		// Returns 0 after the last row even though row still holds the count, because JDBC reports
		// 0 when there is no current row.
		return afterLast ? 0 : row;
	}

	public void setFetchDirection(int direction) throws SQLException
	{
		checkOpen();
		// FETCH_FORWARD is accepted on any result set, FETCH_REVERSE and FETCH_UNKNOWN only on a
		// scrollable one, and any other value is refused with the forward-only error.
		if (direction != FETCH_FORWARD && (scroll == null || (direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)))
		{
			throw forwardOnly();
		}
	}

	public int getFetchDirection() throws SQLException
	{
		checkOpen();
		return FETCH_FORWARD;
	}

	public void setFetchSize(int rows) throws SQLException
	{
		checkOpen();
		if (rows < 0)
		{
			// HY024 is the invalid attribute value state; a size of 0 is accepted.
			throw new SQLException("The fetch size must not be negative.", "HY024");
		}
		fetchSize = rows;
	}

	public int getFetchSize() throws SQLException
	{
		checkOpen();
		return fetchSize;
	}

	public int getType() throws SQLException
	{
		checkOpen();
		return scroll == null ? TYPE_FORWARD_ONLY : TYPE_SCROLL_INSENSITIVE;
	}

	public int getConcurrency() throws SQLException
	{
		checkOpen();
		return CONCUR_READ_ONLY;
	}

	public int getHoldability() throws SQLException
	{
		checkOpen();
		// With no owning statement, CLOSE_CURSORS_AT_COMMIT is reported; otherwise the statement's
		// setting is passed through.
		return statement == null ? CLOSE_CURSORS_AT_COMMIT : statement.getResultSetHoldability();
	}

	public Statement getStatement() throws SQLException
	{
		checkOpen();
		return statement;
	}

	public boolean rowUpdated() throws SQLException
	{
		// Each row-change and update method throws the same read-only
		// SQLFeatureNotSupportedException, without first checking whether the result set is open.
		throw readOnly();
	}

	public boolean rowInserted() throws SQLException
	{
		throw readOnly();
	}

	public boolean rowDeleted() throws SQLException
	{
		throw readOnly();
	}

	public void insertRow() throws SQLException
	{
		throw readOnly();
	}

	public void deleteRow() throws SQLException
	{
		throw readOnly();
	}

	public void refreshRow() throws SQLException
	{
		throw readOnly();
	}

	public void cancelRowUpdates() throws SQLException
	{
		throw readOnly();
	}

	public void moveToInsertRow() throws SQLException
	{
		throw readOnly();
	}

	public void moveToCurrentRow() throws SQLException
	{
		throw readOnly();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only this object itself can be unwrapped; there is no inner delegate, so a non-matching
		// interface is an error.
		if (iface.isInstance(this))
		{
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper for " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface)
	{
		return iface.isInstance(this);
	}

	public String getString(String columnLabel) throws SQLException
	{
		// Each label-based getter resolves the label with findColumn and delegates to the index
		// form. The column scan runs on every call, so reading many rows by label repeats it each
		// time.
		return getString(findColumn(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException
	{
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(String columnLabel) throws SQLException
	{
		return getByte(findColumn(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException
	{
		return getShort(findColumn(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException
	{
		return getInt(findColumn(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException
	{
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException
	{
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException
	{
		return getDouble(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
	{
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	public byte[] getBytes(String columnLabel) throws SQLException
	{
		return getBytes(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel) throws SQLException
	{
		return getDate(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel) throws SQLException
	{
		return getTime(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel));
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException
	{
		return getAsciiStream(findColumn(columnLabel));
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException
	{
		// The label is resolved first, so an unknown label gives 42S22 before the not-supported
		// error.
		return getUnicodeStream(findColumn(columnLabel));
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException
	{
		return getBinaryStream(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel) throws SQLException
	{
		return getObject(findColumn(columnLabel));
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException
	{
		return getCharacterStream(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException
	{
		return getBigDecimal(findColumn(columnLabel));
	}

	public void updateNull(int p0) throws SQLException
	{
		// Arguments to the update methods are ignored; the read-only error comes before any check
		// of index or label.
		throw readOnly();
	}

	public void updateBoolean(int p0, boolean p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateByte(int p0, byte p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateShort(int p0, short p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateInt(int p0, int p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateLong(int p0, long p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateFloat(int p0, float p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateDouble(int p0, double p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateString(int p0, String p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateBytes(int p0, byte[] p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateDate(int p0, Date p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateTime(int p0, Time p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateTimestamp(int p0, Timestamp p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateObject(int p0, Object p1, int p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateObject(int p0, Object p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateNull(String p0) throws SQLException
	{
		throw readOnly();
	}

	public void updateBoolean(String p0, boolean p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateByte(String p0, byte p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateShort(String p0, short p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateInt(String p0, int p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateLong(String p0, long p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateFloat(String p0, float p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateDouble(String p0, double p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateString(String p0, String p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateBytes(String p0, byte[] p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateDate(String p0, Date p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateTime(String p0, Time p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateTimestamp(String p0, Timestamp p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateObject(String p0, Object p1, int p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateObject(String p0, Object p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateRow() throws SQLException
	{
		throw readOnly();
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
	{
		return getObject(findColumn(columnLabel), map);
	}

	public Ref getRef(String columnLabel) throws SQLException
	{
		return getRef(findColumn(columnLabel));
	}

	public Blob getBlob(String columnLabel) throws SQLException
	{
		return getBlob(findColumn(columnLabel));
	}

	public Clob getClob(String columnLabel) throws SQLException
	{
		return getClob(findColumn(columnLabel));
	}

	public Array getArray(String columnLabel) throws SQLException
	{
		return getArray(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel, Calendar calendar) throws SQLException
	{
		// The calendar forms resolve the label and pass the calendar on unchanged, so zone
		// handling is exactly that of the index forms.
		return getDate(findColumn(columnLabel), calendar);
	}

	public Time getTime(String columnLabel, Calendar calendar) throws SQLException
	{
		return getTime(findColumn(columnLabel), calendar);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar calendar) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel), calendar);
	}

	public URL getURL(String columnLabel) throws SQLException
	{
		return getURL(findColumn(columnLabel));
	}

	public void updateRef(int p0, Ref p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateRef(String p0, Ref p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateBlob(int p0, Blob p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateBlob(String p0, Blob p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateClob(int p0, Clob p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateClob(String p0, Clob p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateArray(int p0, Array p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateArray(String p0, Array p1) throws SQLException
	{
		throw readOnly();
	}

	public RowId getRowId(String columnLabel) throws SQLException
	{
		return getRowId(findColumn(columnLabel));
	}

	public void updateRowId(int p0, RowId p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateRowId(String p0, RowId p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateNString(int p0, String p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateNString(String p0, String p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateNClob(int p0, NClob p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateNClob(String p0, NClob p1) throws SQLException
	{
		throw readOnly();
	}

	public NClob getNClob(String columnLabel) throws SQLException
	{
		return getNClob(findColumn(columnLabel));
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException
	{
		return getSQLXML(findColumn(columnLabel));
	}

	public void updateSQLXML(int p0, SQLXML p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateSQLXML(String p0, SQLXML p1) throws SQLException
	{
		throw readOnly();
	}

	public String getNString(String columnLabel) throws SQLException
	{
		return getNString(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException
	{
		return getNCharacterStream(findColumn(columnLabel));
	}

	public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateBlob(int p0, InputStream p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateBlob(String p0, InputStream p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateClob(int p0, Reader p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateClob(String p0, Reader p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateNClob(int p0, Reader p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateNClob(String p0, Reader p1, long p2) throws SQLException
	{
		throw readOnly();
	}

	public void updateNCharacterStream(int p0, Reader p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateNCharacterStream(String p0, Reader p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateAsciiStream(int p0, InputStream p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateBinaryStream(int p0, InputStream p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateCharacterStream(int p0, Reader p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateAsciiStream(String p0, InputStream p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateBinaryStream(String p0, InputStream p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateCharacterStream(String p0, Reader p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateBlob(int p0, InputStream p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateBlob(String p0, InputStream p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateClob(int p0, Reader p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateClob(String p0, Reader p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateNClob(int p0, Reader p1) throws SQLException
	{
		throw readOnly();
	}

	public void updateNClob(String p0, Reader p1) throws SQLException
	{
		throw readOnly();
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
	{
		// Label form of getObject(int, Class), so it also returns null for SQL NULL.
		return getObject(findColumn(columnLabel), type);
	}

	/** The columns of a result set as JDBC describes them. */
	static class MetaData implements ResultSetMetaData
	{
		/**
		 * The same array the result set caches, held by reference, so answers come from the
		 * descriptions read on first use.
		 */
		private final ColumnInfo2[] columns;

		MetaData(ColumnInfo2[] columns)
		{
			this.columns = columns;
		}

		private ColumnInfo2 column(int column) throws SQLException
		{
			// Columns are numbered from 1 as in the result set, with the same 07009 error for a
			// bad index.
			if (column < 1 || column > columns.length)
			{
				throw new SQLException("Index out of range: The index must be between 1 and " + columns.length + ".", "07009");
			}
			return columns[column - 1];
		}

		public int getColumnCount()
		{
			return columns.length;
		}

		public boolean isAutoIncrement(int column) throws SQLException
		{
			return column(column).isAutoIncrement();
		}

		public boolean isCaseSensitive(int column) throws SQLException
		{
			return column(column).isCaseSensitive();
		}

		public boolean isSearchable(int column) throws SQLException
		{
			return column(column).isSearchable();
		}

		public boolean isCurrency(int column) throws SQLException
		{
			return column(column).isCurrency();
		}

		public int isNullable(int column) throws SQLException
		{
			// Passes the nullability code through unchanged, so ColumnInfo2 is expected to hold
			// JDBC's columnNoNulls, columnNullable or columnNullableUnknown values.
			return column(column).getNullability();
		}

		public boolean isSigned(int column) throws SQLException
		{
			return column(column).isSigned();
		}

		public int getColumnDisplaySize(int column) throws SQLException
		{
			return column(column).getLength();
		}

		public String getColumnLabel(int column) throws SQLException
		{
			return column(column).getLabel();
		}

		public String getColumnName(int column) throws SQLException
		{
			return column(column).getName();
		}

		public String getSchemaName(int column) throws SQLException
		{
			// JDBC uses "" where a schema does not apply, and the default given here supplies it;
			// table and catalog names below follow the same rule.
			return StringUtils2.defaultIfEmpty(column(column).getSchema(), "");
		}

		public int getPrecision(int column) throws SQLException
		{
			return column(column).getPrecision();
		}

		public int getScale(int column) throws SQLException
		{
			return column(column).getScale();
		}

		public String getTableName(int column) throws SQLException
		{
			return StringUtils2.defaultIfEmpty(column(column).getTable(), "");
		}

		public String getCatalogName(int column) throws SQLException
		{
			return StringUtils2.defaultIfEmpty(column(column).getCatalog(), "");
		}

		public int getColumnType(int column) throws SQLException
		{
			return column(column).getDataType();
		}

		public String getColumnTypeName(int column) throws SQLException
		{
			ColumnInfo2 info = column(column);
			// An explicit type name wins. Otherwise the JDBC type code is named through JDBCType,
			// so 4 gives INTEGER, and a code JDBCType does not know gives OTHER.
			if (!StringUtils2.isEmpty(info.getTypeName()))
			{
				return info.getTypeName();
			}
			try
			{
				return java.sql.JDBCType.valueOf(info.getDataType()).getName();
			}
			catch (IllegalArgumentException e)
			{
				return "OTHER";
			}
		}

		public boolean isReadOnly(int column) throws SQLException
		{
			return column(column).isReadOnly();
		}

		public boolean isWritable(int column) throws SQLException
		{
			// Writable is the negation of read-only, while definitely-writable is always false.
			return !column(column).isReadOnly();
		}

		public boolean isDefinitelyWritable(int column) throws SQLException
		{
			return false;
		}

		public String getColumnClassName(int column) throws SQLException
		{
			// The class is chosen from the declared type code, not from the value the plan
			// returns. TINYINT and SMALLINT report Integer, and every unlisted code, CHAR and
			// VARCHAR included, reports String.
			switch (column(column).getDataType())
			{
				case Types.BIT:
				case Types.BOOLEAN:
					return Boolean.class.getName();
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
					return Integer.class.getName();
				case Types.BIGINT:
					return Long.class.getName();
				case Types.REAL:
					return Float.class.getName();
				case Types.FLOAT:
				case Types.DOUBLE:
					return Double.class.getName();
				case Types.NUMERIC:
				case Types.DECIMAL:
					return BigDecimal.class.getName();
				case Types.DATE:
					return Date.class.getName();
				case Types.TIME:
					return Time.class.getName();
				case Types.TIMESTAMP:
					return Timestamp.class.getName();
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
					return byte[].class.getName();
				default:
					return String.class.getName();
			}
		}

		public <T> T unwrap(Class<T> iface) throws SQLException
		{
			// The same rule as the result set's unwrap: only the metadata object itself can be
			// returned.
			if (iface.isInstance(this))
			{
				return iface.cast(this);
			}
			throw new SQLException("Not a wrapper for " + iface.getName() + ".");
		}

		public boolean isWrapperFor(Class<?> iface)
		{
			return iface.isInstance(this);
		}
	}
}
