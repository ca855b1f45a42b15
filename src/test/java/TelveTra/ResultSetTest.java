/*
 * Tests the JDBC result set over a fixed in-memory plan of five typed columns and four rows. It
 * covers typed getters with value conversion and wasNull, cursor moves on a scroll-insensitive
 * set, the forward-only refusal, and SQL states on errors. Last, it checks client-info names on a
 * real driver connection. RowsConnection lets statements run through BaseConnection while every
 * query yields that same plan, so the cursor tests need no files.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.ClientInfoStatus;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultSetTest
{
	/**
	 * Column 3 is DECIMAL, which the metadata check reads back. The getters are tested against
	 * these declared types, not against the Java type each value is held in.
	 */
	private static final ColumnInfo2[] COLUMNS = {
		new ColumnInfo2("id", Types.INTEGER, 11),
		new ColumnInfo2("name", Types.VARCHAR, 2000),
		new ColumnInfo2("price", Types.DECIMAL, 40),
		new ColumnInfo2("active", Types.BOOLEAN, 5),
		new ColumnInfo2("born", Types.DATE, 10) };

	/**
	 * Several values are held in types other than their column's. Row 3 has price as the string
	 * "7" and active as the string "false". Row 4 has price as a double and active as the integer
	 * 1. Row 2 is null everywhere except id and active, so wasNull can be checked both ways.
	 */
	private static List<Object[]> rows()
	{
		return Arrays.asList(
			new Object[] { 1, "one", new BigDecimal("1.50"), true, "2024-02-29" },
			new Object[] { 2, null, null, false, null },
			new Object[] { 3, "three", "7", "false", "2023-01-01" },
			new Object[] { 4, "four", 4.25, 1, null });
	}

	/**
	 * A new plan is built on each call, so every result set starts before the first row and shares
	 * no cursor with another.
	 */
	private static PlanNode plan()
	{
		return new PlanBuilder(null, null).withColumns(COLUMNS, rows()).build();
	}

	/** A connection whose engine gives the rows above for any SQL, until the engine's queries run. */
	private static final class RowsConnection extends BaseConnection
	{
		RowsConnection()
		{
			super(null);
		}

		/**
		 * The SQL text is ignored; any query returns a fresh copy of the rows.
		 */
		@Override
		protected PlanNode execute(BaseStatement statement, String sql)
		{
			return plan();
		}

		/**
		 * Type, concurrency and holdability are passed through unchanged, so getResultSetType and
		 * getType report what the caller asked for.
		 */
		@Override
		public Statement createStatement(int type, int concurrency, int holdability) throws SQLException
		{
			return new BaseStatement(this, 2, type, concurrency, holdability);
		}
	}

	@Test
	void typedGettersAndWasNullOverRows() throws Exception
	{
		try (ResultSet rs = new BaseResultSet(plan(), null))
		{
			assertEquals(5, rs.getMetaData().getColumnCount());
			assertEquals(Types.DECIMAL, rs.getMetaData().getColumnType(3));
			assertTrue(rs.next());
			// The label "ID" finds the column named "id", so label lookup here ignores case.
			assertEquals(1, rs.getInt("ID"));
			assertFalse(rs.wasNull());
			assertEquals("one", rs.getString(2));
			assertEquals(new BigDecimal("1.50"), rs.getBigDecimal(3));
			// The same DECIMAL value read as a double gives 1.5.
			assertEquals(1.5, rs.getDouble(3));
			assertTrue(rs.getBoolean(4));
			assertEquals(Date.valueOf("2024-02-29"), rs.getDate(5));

			assertTrue(rs.next());
			assertNull(rs.getString(2));
			assertTrue(rs.wasNull());
			// A null read through getInt gives 0, so only wasNull tells it apart from a real zero.
			// The false in column 4 is a value, not null, so wasNull turns false again.
			assertEquals(0, rs.getInt(3));
			assertTrue(rs.wasNull());
			assertFalse(rs.getBoolean(4));
			assertFalse(rs.wasNull());
			assertNull(rs.getDate(5));
			assertTrue(rs.wasNull());

			// Values held as other types are converted to the getter's.
			assertTrue(rs.next());
			// The string "7" in the decimal column converts to the long 7, and the integer 3 comes
			// back as the text "3".
			assertEquals(7L, rs.getLong(3));
			assertFalse(rs.getBoolean(4));
			assertEquals("3", rs.getString(1));
			assertTrue(rs.next());
			// The integer 1 in the boolean column reads as true, and the double 4.25 as the
			// BigDecimal 4.25.
			assertTrue(rs.getBoolean(4));
			assertEquals(new BigDecimal("4.25"), rs.getBigDecimal(3));
			assertFalse(rs.next());
			// Once next has returned false, the cursor is on no row, and a getter fails with
			// cursor-state error 24000.
			SQLException notOnRow = assertThrows(SQLException.class, () -> rs.getInt(1));
			assertEquals("24000", notOnRow.getSQLState());
		}
	}

	@Test
	void scrollInsensitiveResultSetMovesBackAndForth() throws Exception
	{
		try (Connection connection = new RowsConnection();
			Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY))
		{
			assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, statement.getResultSetType());
			ResultSet rs = statement.executeQuery("SELECT * FROM t");
			assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, rs.getType());
			// With four rows, last puts the cursor on row 4.
			assertTrue(rs.last());
			assertTrue(rs.isLast());
			assertEquals(4, rs.getRow());
			assertEquals("four", rs.getString(2));
			assertTrue(rs.previous());
			assertEquals(3, rs.getInt(1));
			// A negative absolute position counts from the end: -1 is row 4, so -4 is row 1.
			// relative(2) from row 1 then lands on row 3, "three".
			assertTrue(rs.absolute(-4));
			assertTrue(rs.isFirst());
			assertTrue(rs.relative(2));
			assertEquals("three", rs.getString(2));
			assertTrue(rs.next());
			assertFalse(rs.next());
			assertTrue(rs.isAfterLast());
			// After the last row, getRow reports 0.
			assertEquals(0, rs.getRow());
			assertTrue(rs.previous());
			assertEquals(4, rs.getInt(1));
			// Moves past either end stop there.
			assertFalse(rs.absolute(9));
			assertTrue(rs.isAfterLast());
			assertFalse(rs.relative(-9));
			assertTrue(rs.isBeforeFirst());
			assertFalse(rs.previous());
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			rs.afterLast();
			assertTrue(rs.first());
			assertTrue(rs.next());
			assertNull(rs.getString(2));
			assertTrue(rs.wasNull());
			rs.beforeFirst();
			assertTrue(rs.next());
			assertEquals(1, rs.getRow());
			// After close, every move throws.
			rs.close();
			assertThrows(SQLException.class, rs::first);
		}
	}

	@Test
	void forwardOnlyResultSetRefusesToMoveBack() throws Exception
	{
		try (Connection connection = new RowsConnection(); Statement statement = connection.createStatement())
		{
			ResultSet rs = statement.executeQuery("SELECT * FROM t");
			assertEquals(ResultSet.TYPE_FORWARD_ONLY, rs.getType());
			assertTrue(rs.next());
			// On a forward-only set, moving back or jumping is refused with state 24000 even while
			// the cursor sits on a valid row.
			assertEquals("24000", assertThrows(SQLException.class, rs::previous).getSQLState());
			assertEquals("24000", assertThrows(SQLException.class, () -> rs.absolute(1)).getSQLState());
		}
	}

	@Test
	void errorsCarryTheirSqlStateAndCode() throws Exception
	{
		Exception cause = new IllegalStateException("disk");
		// An error built with no state of its own becomes HY000 with error code 0, and it keeps
		// its message and cause.
		SQLException general = ErrorFactory.toSqlException(new SqlErrorBuilder("Connection", "The folder is gone.", null, cause));
		assertEquals("HY000", general.getSQLState());
		assertEquals(0, general.getErrorCode());
		assertEquals("The folder is gone.", general.getMessage());
		assertSame(cause, general.getCause());

		// An error the engine raises while rows are read reaches the program with its state.
		PlanNode rows = plan();
		// This plan hands every call to a real plan except next, which throws an engine error. The
		// SQLException from rs.next therefore shows that such errors are turned into SQL errors
		// with their state and message.
		PlanNode failing = new PlanNode()
		{
			public boolean isBeforeFirst() throws Exception { return rows.isBeforeFirst(); }
			public boolean next() throws Exception
			{
				throw new SqlErrorBuilder("Engine", "The file cannot be read.", null, null);
			}
			public boolean wasNull(int column) throws Exception { return rows.wasNull(column); }
			public void close() throws Exception { rows.close(); }
			public ColumnInfo2[] getColumns() throws Exception { return rows.getColumns(); }
			public Object getObject(int column) throws Exception { return rows.getObject(column); }
			public Object getValue(int column, int type) throws Exception { return rows.getValue(column, type); }
			public int getColumnCount() { return rows.getColumnCount(); }
			public int getRowCount() throws Exception { return rows.getRowCount(); }
			public void setContext(CommandInfo command) { rows.setContext(command); }
		};
		try (ResultSet rs = new BaseResultSet(failing, null))
		{
			SQLException read = assertThrows(SQLException.class, rs::next);
			assertEquals("HY000", read.getSQLState());
			assertEquals("The file cannot be read.", read.getMessage());
		}
	}

	@Test
	void clientInfoNamesAreCheckedAgainstTheConnectionProperties(@TempDir Path folder) throws Exception
	{
		// This is a real driver connection over an empty temporary folder.
		try (Connection connection = DriverManager.getConnection("jdbc:parquet:URI=" + folder))
		{
			connection.setClientInfo("User", "ann");
			assertEquals("ann", connection.getClientInfo("User"));
			// An unknown name is refused with HY092, and its failed-property map gives the reason.
			// Nothing is stored, so a later get returns null.
			SQLClientInfoException refused = assertThrows(SQLClientInfoException.class, () -> connection.setClientInfo("NoSuchProperty", "x"));
			assertEquals("HY092", refused.getSQLState());
			assertEquals("'NoSuchProperty' is not a valid connection property.", refused.getMessage());
			assertEquals(ClientInfoStatus.REASON_UNKNOWN_PROPERTY, refused.getFailedProperties().get("NoSuchProperty"));
			assertNull(connection.getClientInfo("NoSuchProperty"));
			// Names match exactly, case included.
			assertThrows(SQLClientInfoException.class, () -> connection.setClientInfo("user", "bob"));
			assertEquals("ann", connection.getClientInfo("User"));
		}
	}
}
