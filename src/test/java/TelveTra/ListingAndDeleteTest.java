/*
 * Tests two things: a table listing that turns a resolved table's included columns into select
 * items, and a DELETE command run against an in-memory DuckDB database through a ChangeProvider.
 * The listing test needs no database, because an anonymous ResolveContext overrides getColumns.
 * The delete tests parse SQL with Statement2.parse, run DeleteCommand, and then read the surviving
 * ids back with plain JDBC. Each assertion depends on the deletions made before it on the same
 * connection.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ListingAndDeleteTest
{
	@Test
	void tableListingGivesTheIncludedColumnsAsSelectItems() throws Exception
	{
		ColumnInfo2 hidden = new ColumnInfo2("secret", 12, 10);
		// The excluded column sits between two included ones, so the test also checks that the
		// column after it still comes out in order.
		hidden.included = false;
		ColumnInfo2[] columns = { new ColumnInfo2("id", 4, 10), hidden, new ColumnInfo2("name", 12, 20) };
		ResolveContext context = new ResolveContext(null)
		{
			@Override
			public ColumnInfo2[] getColumns(String catalog, String schema, String table)
			{
				// Any other table name resolves to an empty array, and the last assertion reads
				// that back as an index error on item 0.
				return "orders".equals(table) ? columns : new ColumnInfo2[0];
			}
		};
		ItemList items = new TableListing().listTables(context, new FieldSource(new ScopeNode("orders")));
		NameItem first = (NameItem) items.getItem(0);
		assertEquals("id", first.getName());
		// The source gives no alias, so the column name is expected to serve as the alias too.
		assertEquals("id", first.getAlias());
		assertEquals("name", ((NameItem) items.getItem(1)).getName());
		// Two included columns give exactly items 0 and 1, so index 2 must be out of range.
		assertThrows(IndexOutOfBoundsException.class, () -> items.getItem(2), "the hidden column is left out");
		assertThrows(IndexOutOfBoundsException.class, () -> new TableListing().listTables(context, new FieldSource(new ScopeNode("none"))).getItem(0));
	}

	private static DeleteStatement delete(String sql)
	{
		// The root node is cast, so a statement that is not a DELETE would fail here with a
		// ClassCastException.
		return (DeleteStatement) Statement2.parse(sql).getNode();
	}

	private static String ids(Connection conn, String table) throws Exception
	{
		StringBuilder ids = new StringBuilder();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT id FROM " + table + " ORDER BY id"))
		{
			while (rs.next())
				ids.append(rs.getInt(1)).append(' ');
		}
		// Ids are joined with single spaces and trimmed, so rows 1 and 3 give "1 3" and an empty
		// table gives the empty string.
		return ids.toString().trim();
	}

	@Test
	void deleteCommandDeletesByKeyInBatchesOrInBulk() throws Exception
	{
		// A bare jdbc:duckdb: URL opens a private in-memory database, so each test starts with no
		// tables and leaves nothing behind.
		try (Connection conn = DriverManager.getConnection("jdbc:duckdb:"); Statement st = conn.createStatement())
		{
			st.execute("CREATE TABLE orders (id INTEGER PRIMARY KEY, name VARCHAR)");
			st.execute("INSERT INTO orders VALUES (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd'), (5, 'e'), (6, 'f')");
			Properties options = new Properties();
			options.setProperty("BatchSize", "2");
			// The same Properties object is edited between the executes below, and the test relies
			// on each call reading the mode set just before it.
			ChangeProvider provider = new ChangeProvider(conn, 16, options);

			// by key: the matching rows' keys are read, then deleted two per statement
			assertEquals(3, new DeleteCommand().execute(provider, delete("DELETE FROM orders WHERE id > 3")));
			assertEquals("1 2 3", ids(conn, "orders"));

			// bulk: one statement with the DELETE's WHERE
			options.setProperty("BatchOperationMode", "General");
			assertEquals(1, new DeleteCommand().execute(provider, delete("DELETE FROM orders WHERE name = 'b'")));
			assertEquals("1 3", ids(conn, "orders"));
			options.remove("BatchOperationMode");
			// With the batch mode removed, a per-table option named after the table selects bulk
			// deletion for orders alone.
			options.setProperty("orders.OperationMode", "BULK_DELETE");
			// A DELETE with no WHERE removes both remaining rows, 1 and 3, so the count is 2.
			assertEquals(2, new DeleteCommand().execute(provider, delete("DELETE FROM orders")));
			assertEquals("", ids(conn, "orders"));
		}
	}

	@Test
	void deleteCommandRefusesWhatTheProviderCannotDo() throws Exception
	{
		try (Connection conn = DriverManager.getConnection("jdbc:duckdb:"); Statement st = conn.createStatement())
		{
			st.execute("CREATE TABLE notes (id INTEGER, text VARCHAR)");
			st.execute("INSERT INTO notes VALUES (1, 'x')");
			// A provider built with 0 where the others pass 16 refuses the DELETE outright, and
			// its null options are accepted.
			Exception refused = assertThrows(ProcessingException.class, () -> new DeleteCommand().execute(new ChangeProvider(conn, 0, null), delete("DELETE FROM notes")));
			assertTrue(refused.getMessage().contains("does not allow the \"DELETE\""), refused.getMessage());
			ChangeProvider provider = new ChangeProvider(conn, 16, null);
			// notes has no primary key, so a filtered delete, which reads the matching rows' keys,
			// cannot run.
			Exception noKey = assertThrows(ProcessingException.class, () -> new DeleteCommand().execute(provider, delete("DELETE FROM notes WHERE id = 1")));
			assertTrue(noKey.getMessage().contains("has no key"), noKey.getMessage());
			Exception noTable = assertThrows(ProcessingException.class, () -> new DeleteCommand().execute(provider, delete("DELETE FROM missing")));
			assertTrue(noTable.getMessage().contains("No table missing"), noTable.getMessage());
			// The three-part name puts nowhere in the database position, which has to name an
			// attached database.
			Exception noDatabase = assertThrows(ProcessingException.class, () -> new DeleteCommand().execute(provider, delete("DELETE FROM nowhere.main.notes")));
			assertTrue(noDatabase.getMessage().contains("no database \"nowhere\""), noDatabase.getMessage());
			// The single row is still present after all four refusals, so none of them deleted
			// anything.
			assertEquals("1", ids(conn, "notes"));
		}
	}
}
