/*
 * Puts a JDBC CallableStatement on top of BaseStatement. The constructor strips a call escape from
 * the SQL. Each positional setter stores a typed value in a list indexed from 1. The no-argument
 * execute methods first check that no position up to the highest bound one is missing, then hand
 * the stored SQL to the inherited execute methods that take a string. getOptions gives the bound
 * values back in position order as PlanOptions. Stream and reader setters read their data when
 * called, so the value is held as a string or byte array. Every setter by name, every OUT
 * registration and every getter throws SQLFeatureNotSupportedException.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A JDBC callable statement: {call name(?, ...)} (or CALL name(?), EXEC name ?) with its ?
 * parameters bound by position, run as the statement's SQL with those values (PlanOptions of
 * CallParameter), the procedure's rows coming back as its result set. A procedure's outputs are
 * the columns of that result set: there are no OUT parameters, and the SQL names no parameter,
 * so none is bound by name.
 */
public class BaseCallableStatement extends BaseStatement implements CallableStatement
{
	/** The statement kind of a callable statement (a plain statement is 2). */
	private static final int KIND = 3;

	/**
	 * Holds the SQL after unescape. execute, executeQuery and executeUpdate pass it to the
	 * inherited methods of the same name that take a string.
	 */
	private final String sql;

	/** The bound values by position from 1 (index 0 unused); null where not bound. */
	private final List<CallParameter> parameters = new ArrayList<CallParameter>();

	/**
	 * A null sql stops in unescape with a NullPointerException from trim.
	 */
	public BaseCallableStatement(BaseConnection connection, String sql, int type, int concurrency, int holdability) throws SQLException
	{
		// Passes KIND (3) where a plain statement passes 2.
		super(connection, KIND, type, concurrency, holdability);
		this.sql = unescape(sql);
	}

	/** The JDBC call escape {call name(...)} stands for the CALL statement inside its braces. */
	private static String unescape(String sql)
	{
		// The trimmed text is used only for the test and the stripped result. Example: " {CALL
		// p(?)} " trims to "{CALL p(?)}", whose text after the brace starts with CALL in any case,
		// so the result is "CALL p(?)". SQL without braces, such as "EXEC p ?", comes back
		// unchanged and untrimmed.
		String text = sql.trim();
		// Both braces must be at the ends after trimming. regionMatches with ignoreCase compares
		// only the first four characters after the brace and any spaces.
		if (text.startsWith("{") && text.endsWith("}") && text.substring(1).trim().regionMatches(true, 0, "call", 0, 4))
		{
			return text.substring(1, text.length() - 1).trim();
		}
		return sql;
	}

	/** Binds a value to the parameter at a position from 1. */
	private void bind(int index, int type, Object value) throws SQLException
	{
		// Runs before the list grows, so binding on a closed statement changes nothing.
		checkOpen();
		// Positions start at 1, and 0 or a negative index fails with SQLState 07009. No upper
		// bound is checked, so a large index pads the list out to that size.
		if (index < 1)
		{
			throw new SQLException("The parameter index " + index + " is out of range.", "07009");
		}
		// Pads with nulls so that set has a slot. Binding position 3 on an empty list adds slots 0
		// to 3, leaves 1 and 2 null and fills 3. checkBound then refuses to run until 1 and 2 are
		// set as well.
		while (parameters.size() <= index)
		{
			parameters.add(null);
		}
		// Binding a position again replaces its earlier value. The position is kept only as the
		// list index.
		parameters.set(index, new CallParameter(null, type, value));
	}

	/** The bound values, in order, that the statement runs with. */
	protected PlanOptions getOptions()
	{
		PlanOptions options = new PlanOptions();
		// Starts at 1 because slot 0 is only padding. A null slot would be added as null, but each
		// execute method runs checkBound first.
		for (int i = 1; i < parameters.size(); i++)
		{
			options.add(parameters.get(i));
		}
		return options;
	}

	/**
	 * Fails on the lowest unset position below the highest bound one, with SQLState 07001. With
	 * nothing bound, the list has no slot past 0, so the check passes and the SQL runs with no
	 * values.
	 */
	private void checkBound() throws SQLException
	{
		for (int i = 1; i < parameters.size(); i++)
		{
			if (parameters.get(i) == null)
			{
				throw new SQLException("The parameter " + i + " is not set.", "07001");
			}
		}
	}

	public boolean execute() throws SQLException
	{
		// Checking first means a gap in the positions fails before any SQL runs.
		checkBound();
		return execute(sql);
	}

	public ResultSet executeQuery() throws SQLException
	{
		checkBound();
		return executeQuery(sql);
	}

	public int executeUpdate() throws SQLException
	{
		checkBound();
		return executeUpdate(sql);
	}

	public void clearParameters() throws SQLException
	{
		checkOpen();
		// Empties the list, including slot 0. The next bind pads it again from zero, and a call
		// with nothing bound passes checkBound.
		parameters.clear();
	}

	/** A call returns rows, which a batch cannot give back. */
	public void addBatch() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("A procedure call returns rows; it cannot be batched.");
	}

	/** The columns of the current result; null before the call has run. */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		ResultSet rows = getResultSet();
		return rows == null ? null : rows.getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("Parameter metadata is not supported.");
	}

	/**
	 * Reads at most length characters, stopping early at the end of the reader. A null reader
	 * gives null, so SQL NULL is bound. A length of 0 or less gives empty text.
	 */
	private static String read(Reader reader, long length) throws SQLException
	{
		if (reader == null)
		{
			return null;
		}
		try
		{
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[8192];
			int n;
			// min limits each request to the buffer size and to the characters still wanted, so
			// the int cast stays at most 8192. Example: length 10000 asks for 8192, then 1808.
			// With Long.MAX_VALUE the loop runs until read returns -1 or 0.
			while (sb.length() < length && (n = reader.read(buffer, 0, (int) Math.min(buffer.length, length - sb.length()))) > 0)
			{
				sb.append(buffer, 0, n);
			}
			return sb.toString();
		}
		catch (IOException e)
		{
			// An IOException becomes an SQLException with SQLState HY000, keeping the cause.
			throw new SQLException("The parameter's reader failed: " + e.getMessage(), "HY000", e);
		}
	}

	/**
	 * A null stream gives null, so the setters bind SQL NULL for it.
	 */
	private static byte[] read(InputStream in, long length) throws SQLException
	{
		if (in == null)
		{
			return null;
		}
		try
		{
			// Long.MAX_VALUE comes from the setters without a length and means read to the end.
			// Otherwise readNBytes stops at length bytes or at the end, and a length above
			// Integer.MAX_VALUE is capped there.
			return length == Long.MAX_VALUE ? in.readAllBytes() : in.readNBytes((int) Math.min(length, Integer.MAX_VALUE));
		}
		catch (IOException e)
		{
			throw new SQLException("The parameter's stream failed: " + e.getMessage(), "HY000", e);
		}
	}

	public void setNull(int i, int sqlType) throws SQLException
	{
		// Binds a null value under the given SQL type. It counts as bound, so checkBound accepts
		// the position.
		bind(i, sqlType, null);
	}

	public void setNull(int i, int sqlType, String typeName) throws SQLException
	{
		bind(i, sqlType, null);
	}

	public void setBoolean(int i, boolean x) throws SQLException
	{
		// Each primitive setter boxes its value, with the JDBC Types constant for its SQL type
		// beside it.
		bind(i, Types.BOOLEAN, x);
	}

	public void setByte(int i, byte x) throws SQLException
	{
		bind(i, Types.TINYINT, x);
	}

	public void setShort(int i, short x) throws SQLException
	{
		bind(i, Types.SMALLINT, x);
	}

	public void setInt(int i, int x) throws SQLException
	{
		bind(i, Types.INTEGER, x);
	}

	public void setLong(int i, long x) throws SQLException
	{
		bind(i, Types.BIGINT, x);
	}

	public void setFloat(int i, float x) throws SQLException
	{
		bind(i, Types.REAL, x);
	}

	public void setDouble(int i, double x) throws SQLException
	{
		bind(i, Types.DOUBLE, x);
	}

	public void setBigDecimal(int i, BigDecimal x) throws SQLException
	{
		bind(i, Types.DECIMAL, x);
	}

	public void setString(int i, String x) throws SQLException
	{
		bind(i, Types.VARCHAR, x);
	}

	public void setBytes(int i, byte[] x) throws SQLException
	{
		bind(i, Types.VARBINARY, x);
	}

	public void setDate(int i, Date x) throws SQLException
	{
		bind(i, Types.DATE, x);
	}

	public void setTime(int i, Time x) throws SQLException
	{
		bind(i, Types.TIME, x);
	}

	public void setTimestamp(int i, Timestamp x) throws SQLException
	{
		bind(i, Types.TIMESTAMP, x);
	}

	public void setNString(int i, String x) throws SQLException
	{
		bind(i, Types.NVARCHAR, x);
	}

	public void setDate(int i, Date x, Calendar cal) throws SQLException
	{
		bind(i, Types.DATE, x);
	}

	public void setTime(int i, Time x, Calendar cal) throws SQLException
	{
		bind(i, Types.TIME, x);
	}

	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException
	{
		bind(i, Types.TIMESTAMP, x);
	}

	public void setObject(int i, Object x) throws SQLException
	{
		// With no type given, the value is bound under Types.JAVA_OBJECT.
		bind(i, Types.JAVA_OBJECT, x);
	}

	public void setObject(int i, Object x, int sqlType) throws SQLException
	{
		// The caller's sqlType is stored with the value; the value is not converted to it.
		bind(i, sqlType, x);
	}

	public void setObject(int i, Object x, int sqlType, int scale) throws SQLException
	{
		bind(i, sqlType, x);
	}

	public void setURL(int i, URL x) throws SQLException
	{
		// The URL is held as its text under Types.DATALINK, and a null URL binds null.
		bind(i, Types.DATALINK, x == null ? null : x.toString());
	}

	public void setClob(int i, Clob x) throws SQLException
	{
		// Clob positions start at 1, so getSubString(1, length) takes the whole text. The length
		// is cast to int first.
		bind(i, Types.CLOB, x == null ? null : x.getSubString(1, (int) x.length()));
	}

	public void setNClob(int i, NClob x) throws SQLException
	{
		// Delegates to setClob, so the NClob's whole text is held under Types.CLOB.
		setClob(i, x);
	}

	public void setBlob(int i, Blob x) throws SQLException
	{
		// Takes the Blob's whole content from position 1 as bytes, under Types.BLOB.
		bind(i, Types.BLOB, x == null ? null : x.getBytes(1, (int) x.length()));
	}

	public void setAsciiStream(int i, InputStream x, int length) throws SQLException
	{
		// Reads up to length bytes and decodes them as US-ASCII, held as a VARCHAR string.
		bind(i, Types.VARCHAR, x == null ? null : new String(read(x, length), StandardCharsets.US_ASCII));
	}

	public void setAsciiStream(int i, InputStream x, long length) throws SQLException
	{
		bind(i, Types.VARCHAR, x == null ? null : new String(read(x, length), StandardCharsets.US_ASCII));
	}

	public void setAsciiStream(int i, InputStream x) throws SQLException
	{
		// Long.MAX_VALUE makes read take the whole stream.
		bind(i, Types.VARCHAR, x == null ? null : new String(read(x, Long.MAX_VALUE), StandardCharsets.US_ASCII));
	}

	public void setBinaryStream(int i, InputStream x, int length) throws SQLException
	{
		// Binary streams are held as their bytes under VARBINARY, read up to length or to the end.
		bind(i, Types.VARBINARY, x == null ? null : read(x, length));
	}

	public void setBinaryStream(int i, InputStream x, long length) throws SQLException
	{
		bind(i, Types.VARBINARY, x == null ? null : read(x, length));
	}

	public void setBinaryStream(int i, InputStream x) throws SQLException
	{
		bind(i, Types.VARBINARY, x == null ? null : read(x, Long.MAX_VALUE));
	}

	public void setUnicodeStream(int i, InputStream x, int length) throws SQLException
	{
		// The bytes are decoded as UTF-16BE, so length counts bytes: length 6 gives at most three
		// characters.
		bind(i, Types.VARCHAR, x == null ? null : new String(read(x, length), StandardCharsets.UTF_16BE));
	}

	public void setBlob(int i, InputStream x, long length) throws SQLException
	{
		// Has no null check of its own. read returns null for a null stream, so NULL is bound.
		bind(i, Types.BLOB, read(x, length));
	}

	public void setBlob(int i, InputStream x) throws SQLException
	{
		bind(i, Types.BLOB, read(x, Long.MAX_VALUE));
	}

	public void setCharacterStream(int i, Reader x, int length) throws SQLException
	{
		// The reader's characters are held as a VARCHAR string, read up to length or to the end.
		bind(i, Types.VARCHAR, read(x, length));
	}

	public void setCharacterStream(int i, Reader x, long length) throws SQLException
	{
		bind(i, Types.VARCHAR, read(x, length));
	}

	public void setCharacterStream(int i, Reader x) throws SQLException
	{
		bind(i, Types.VARCHAR, read(x, Long.MAX_VALUE));
	}

	public void setNCharacterStream(int i, Reader x, long length) throws SQLException
	{
		// Same as the character stream setters, but the type is NVARCHAR.
		bind(i, Types.NVARCHAR, read(x, length));
	}

	public void setNCharacterStream(int i, Reader x) throws SQLException
	{
		bind(i, Types.NVARCHAR, read(x, Long.MAX_VALUE));
	}

	public void setClob(int i, Reader x, long length) throws SQLException
	{
		bind(i, Types.CLOB, read(x, length));
	}

	public void setClob(int i, Reader x) throws SQLException
	{
		bind(i, Types.CLOB, read(x, Long.MAX_VALUE));
	}

	public void setNClob(int i, Reader x, long length) throws SQLException
	{
		// The Reader forms of setNClob bind under Types.NCLOB.
		bind(i, Types.NCLOB, read(x, length));
	}

	public void setNClob(int i, Reader x) throws SQLException
	{
		bind(i, Types.NCLOB, read(x, Long.MAX_VALUE));
	}

	/**
	 * Returns the exception instead of throwing it, so callers write throw notSupported(...) and
	 * each method visibly ends in a throw.
	 */
	private static SQLException notSupported(String what)
	{
		return new SQLFeatureNotSupportedException(what);
	}

	private static SQLException byName()
	{
		return notSupported("Parameters are bound by position: the call's SQL names none.");
	}

	private static SQLException noOut()
	{
		return notSupported("A procedure has no OUT parameters: its outputs are the columns of its result set.");
	}

	public void setRef(int i, Ref x) throws SQLException
	{
		// REF, ARRAY, ROWID and SQLXML values are refused by position too, before any bind.
		throw notSupported("REF parameters are not supported.");
	}

	public void setArray(int i, Array x) throws SQLException
	{
		throw notSupported("ARRAY parameters are not supported.");
	}

	public void setRowId(int i, RowId x) throws SQLException
	{
		throw notSupported("ROWID parameters are not supported.");
	}

	public void setSQLXML(int i, SQLXML x) throws SQLException
	{
		throw notSupported("SQLXML parameters are not supported.");
	}

	/**
	 * Every setter that takes a parameter name, from here to setNClob(String, Reader), throws
	 * byName's exception without checking whether the statement is open.
	 */
	public void setNull(String name, int sqlType) throws SQLException
	{
		throw byName();
	}

	public void setNull(String name, int sqlType, String typeName) throws SQLException
	{
		throw byName();
	}

	public void setBoolean(String name, boolean x) throws SQLException
	{
		throw byName();
	}

	public void setByte(String name, byte x) throws SQLException
	{
		throw byName();
	}

	public void setShort(String name, short x) throws SQLException
	{
		throw byName();
	}

	public void setInt(String name, int x) throws SQLException
	{
		throw byName();
	}

	public void setLong(String name, long x) throws SQLException
	{
		throw byName();
	}

	public void setFloat(String name, float x) throws SQLException
	{
		throw byName();
	}

	public void setDouble(String name, double x) throws SQLException
	{
		throw byName();
	}

	public void setBigDecimal(String name, BigDecimal x) throws SQLException
	{
		throw byName();
	}

	public void setString(String name, String x) throws SQLException
	{
		throw byName();
	}

	public void setBytes(String name, byte[] x) throws SQLException
	{
		throw byName();
	}

	public void setDate(String name, Date x) throws SQLException
	{
		throw byName();
	}

	public void setTime(String name, Time x) throws SQLException
	{
		throw byName();
	}

	public void setTimestamp(String name, Timestamp x) throws SQLException
	{
		throw byName();
	}

	public void setDate(String name, Date x, Calendar cal) throws SQLException
	{
		throw byName();
	}

	public void setTime(String name, Time x, Calendar cal) throws SQLException
	{
		throw byName();
	}

	public void setTimestamp(String name, Timestamp x, Calendar cal) throws SQLException
	{
		throw byName();
	}

	public void setAsciiStream(String name, InputStream x, int length) throws SQLException
	{
		throw byName();
	}

	public void setBinaryStream(String name, InputStream x, int length) throws SQLException
	{
		throw byName();
	}

	public void setCharacterStream(String name, Reader x, int length) throws SQLException
	{
		throw byName();
	}

	public void setObject(String name, Object x, int sqlType, int scale) throws SQLException
	{
		throw byName();
	}

	public void setObject(String name, Object x, int sqlType) throws SQLException
	{
		throw byName();
	}

	public void setObject(String name, Object x) throws SQLException
	{
		throw byName();
	}

	public void setURL(String name, URL x) throws SQLException
	{
		throw byName();
	}

	public void setRowId(String name, RowId x) throws SQLException
	{
		throw byName();
	}

	public void setNString(String name, String x) throws SQLException
	{
		throw byName();
	}

	public void setNCharacterStream(String name, Reader x, long length) throws SQLException
	{
		throw byName();
	}

	public void setNClob(String name, NClob x) throws SQLException
	{
		throw byName();
	}

	public void setClob(String name, Reader x, long length) throws SQLException
	{
		throw byName();
	}

	public void setBlob(String name, InputStream x, long length) throws SQLException
	{
		throw byName();
	}

	public void setNClob(String name, Reader x, long length) throws SQLException
	{
		throw byName();
	}

	public void setSQLXML(String name, SQLXML x) throws SQLException
	{
		throw byName();
	}

	public void setBlob(String name, Blob x) throws SQLException
	{
		throw byName();
	}

	public void setClob(String name, Clob x) throws SQLException
	{
		throw byName();
	}

	public void setAsciiStream(String name, InputStream x, long length) throws SQLException
	{
		throw byName();
	}

	public void setBinaryStream(String name, InputStream x, long length) throws SQLException
	{
		throw byName();
	}

	public void setCharacterStream(String name, Reader x, long length) throws SQLException
	{
		throw byName();
	}

	public void setAsciiStream(String name, InputStream x) throws SQLException
	{
		throw byName();
	}

	public void setBinaryStream(String name, InputStream x) throws SQLException
	{
		throw byName();
	}

	public void setCharacterStream(String name, Reader x) throws SQLException
	{
		throw byName();
	}

	public void setNCharacterStream(String name, Reader x) throws SQLException
	{
		throw byName();
	}

	public void setClob(String name, Reader x) throws SQLException
	{
		throw byName();
	}

	public void setBlob(String name, InputStream x) throws SQLException
	{
		throw byName();
	}

	public void setNClob(String name, Reader x) throws SQLException
	{
		throw byName();
	}

	/**
	 * Every registerOutParameter form, by index or by name, throws noOut's exception. A
	 * procedure's outputs come from getResultSet.
	 */
	public void registerOutParameter(int i, int sqlType) throws SQLException
	{
		throw noOut();
	}

	public void registerOutParameter(int i, int sqlType, int scale) throws SQLException
	{
		throw noOut();
	}

	public void registerOutParameter(int i, int sqlType, String typeName) throws SQLException
	{
		throw noOut();
	}

	public void registerOutParameter(String name, int sqlType) throws SQLException
	{
		throw noOut();
	}

	public void registerOutParameter(String name, int sqlType, int scale) throws SQLException
	{
		throw noOut();
	}

	public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException
	{
		throw noOut();
	}

	/**
	 * wasNull would report on the last OUT value read; none can be read, so it throws as well.
	 */
	public boolean wasNull() throws SQLException
	{
		throw noOut();
	}

	/**
	 * Each getter by index, from here through getObject(int, Class), throws noOut's exception.
	 */
	public String getString(int i) throws SQLException
	{
		throw noOut();
	}

	public boolean getBoolean(int i) throws SQLException
	{
		throw noOut();
	}

	public byte getByte(int i) throws SQLException
	{
		throw noOut();
	}

	public short getShort(int i) throws SQLException
	{
		throw noOut();
	}

	public int getInt(int i) throws SQLException
	{
		throw noOut();
	}

	public long getLong(int i) throws SQLException
	{
		throw noOut();
	}

	public float getFloat(int i) throws SQLException
	{
		throw noOut();
	}

	public double getDouble(int i) throws SQLException
	{
		throw noOut();
	}

	public byte[] getBytes(int i) throws SQLException
	{
		throw noOut();
	}

	public Date getDate(int i) throws SQLException
	{
		throw noOut();
	}

	public Time getTime(int i) throws SQLException
	{
		throw noOut();
	}

	public Timestamp getTimestamp(int i) throws SQLException
	{
		throw noOut();
	}

	public Object getObject(int i) throws SQLException
	{
		throw noOut();
	}

	public BigDecimal getBigDecimal(int i) throws SQLException
	{
		throw noOut();
	}

	public Ref getRef(int i) throws SQLException
	{
		throw noOut();
	}

	public Blob getBlob(int i) throws SQLException
	{
		throw noOut();
	}

	public Clob getClob(int i) throws SQLException
	{
		throw noOut();
	}

	public Array getArray(int i) throws SQLException
	{
		throw noOut();
	}

	public URL getURL(int i) throws SQLException
	{
		throw noOut();
	}

	public RowId getRowId(int i) throws SQLException
	{
		throw noOut();
	}

	public NClob getNClob(int i) throws SQLException
	{
		throw noOut();
	}

	public SQLXML getSQLXML(int i) throws SQLException
	{
		throw noOut();
	}

	public String getNString(int i) throws SQLException
	{
		throw noOut();
	}

	public Reader getNCharacterStream(int i) throws SQLException
	{
		throw noOut();
	}

	public Reader getCharacterStream(int i) throws SQLException
	{
		throw noOut();
	}

	public Date getDate(int i, Calendar cal) throws SQLException
	{
		throw noOut();
	}

	public Time getTime(int i, Calendar cal) throws SQLException
	{
		throw noOut();
	}

	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException
	{
		throw noOut();
	}

	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException
	{
		throw noOut();
	}

	public <T> T getObject(int i, Class<T> type) throws SQLException
	{
		throw noOut();
	}

	/**
	 * Each getter by name, from here through getObject(String, Class), throws the same way.
	 */
	public String getString(String name) throws SQLException
	{
		throw noOut();
	}

	public boolean getBoolean(String name) throws SQLException
	{
		throw noOut();
	}

	public byte getByte(String name) throws SQLException
	{
		throw noOut();
	}

	public short getShort(String name) throws SQLException
	{
		throw noOut();
	}

	public int getInt(String name) throws SQLException
	{
		throw noOut();
	}

	public long getLong(String name) throws SQLException
	{
		throw noOut();
	}

	public float getFloat(String name) throws SQLException
	{
		throw noOut();
	}

	public double getDouble(String name) throws SQLException
	{
		throw noOut();
	}

	public byte[] getBytes(String name) throws SQLException
	{
		throw noOut();
	}

	public Date getDate(String name) throws SQLException
	{
		throw noOut();
	}

	public Time getTime(String name) throws SQLException
	{
		throw noOut();
	}

	public Timestamp getTimestamp(String name) throws SQLException
	{
		throw noOut();
	}

	public Object getObject(String name) throws SQLException
	{
		throw noOut();
	}

	public BigDecimal getBigDecimal(String name) throws SQLException
	{
		throw noOut();
	}

	public Ref getRef(String name) throws SQLException
	{
		throw noOut();
	}

	public Blob getBlob(String name) throws SQLException
	{
		throw noOut();
	}

	public Clob getClob(String name) throws SQLException
	{
		throw noOut();
	}

	public Array getArray(String name) throws SQLException
	{
		throw noOut();
	}

	public URL getURL(String name) throws SQLException
	{
		throw noOut();
	}

	public RowId getRowId(String name) throws SQLException
	{
		throw noOut();
	}

	public NClob getNClob(String name) throws SQLException
	{
		throw noOut();
	}

	public SQLXML getSQLXML(String name) throws SQLException
	{
		throw noOut();
	}

	public String getNString(String name) throws SQLException
	{
		throw noOut();
	}

	public Reader getNCharacterStream(String name) throws SQLException
	{
		throw noOut();
	}

	public Reader getCharacterStream(String name) throws SQLException
	{
		throw noOut();
	}

	public Date getDate(String name, Calendar cal) throws SQLException
	{
		throw noOut();
	}

	public Time getTime(String name, Calendar cal) throws SQLException
	{
		throw noOut();
	}

	public Timestamp getTimestamp(String name, Calendar cal) throws SQLException
	{
		throw noOut();
	}

	public Object getObject(String name, Map<String, Class<?>> map) throws SQLException
	{
		throw noOut();
	}

	public <T> T getObject(String name, Class<T> type) throws SQLException
	{
		throw noOut();
	}

	/**
	 * The getBigDecimal form that takes a scale throws noOut's exception like the other getters.
	 */
	public BigDecimal getBigDecimal(int i, int scale) throws SQLException
	{
		throw noOut();
	}
}
