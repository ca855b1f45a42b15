/*
 * Writes small Parquet files with DuckDB once for the whole class and checks the driver's system
 * tables and database metadata over them. folder holds people and orders, each with one row. shops
 * holds shop_a and shop_b, each with a nested list column. Some tests read a system table directly
 * through TableBase with a shared connected holder, and others go through the JDBC driver with SQL
 * or DatabaseMetaData. Views come from a JSON file passed as UserDefinedViews.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemTablesTest
{
	@TempDir
	static Path folder;

	/** Nested files shop_a and shop_b, read with DataModel=Relational: each has a child table and keys. */
	@TempDir
	static Path shops;

	/**
	 * Connected once in makeFolder and shared by every call to rows.
	 */
	static ConnectionHolder holder;

	@BeforeAll
	static void makeFolder() throws Exception
	{
		// An in-memory DuckDB connection writes each file with COPY.
		try (java.sql.Connection duck = DriverManager.getConnection("jdbc:duckdb:"); java.sql.Statement s = duck.createStatement())
		{
			s.execute("COPY (SELECT 1 AS id, 'ann' AS name) TO '" + folder.resolve("people.parquet") + "' (FORMAT PARQUET)");
			s.execute("COPY (SELECT 7 AS id, 2.5 AS price) TO '" + folder.resolve("orders.parquet") + "' (FORMAT PARQUET)");
			// lines holds a list of structs. Read with DataModel=Relational, it becomes a child
			// table named shop_a.lines, keyed to its parent.
			for (String shop : new String[] { "shop_a", "shop_b" })
				s.execute("COPY (SELECT 1 AS id, [{'item': 'pen', 'qty': 2}] AS lines) TO '" + shops.resolve(shop + ".parquet") + "' (FORMAT PARQUET)");
		}
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("URI", folder.toString());
		// The password is set so the connection-properties test can check that it is masked.
		props.put("Password", "secret");
		props.put("User", "ann");
		holder = new ConnectionHolder(props);
		holder.connect();
	}

	/** The rows of a system table, each value as text, for a WHERE (or none). */
	static List<List<String>> rows(String table, String where, Object... parameters) throws Exception
	{
		PlanOptions options = new PlanOptions();
		for (Object p : parameters)
			options.add(new CallParameter(null, java.sql.Types.VARCHAR, p));
		RowFilter filter = where == null ? null : Statement2.fromSql("SELECT * FROM " + table + " WHERE " + where).getSelectQuery();
		PlanNode plan = TableBase.find(table).open(new TablePlanContext(holder, null), filter, options);
		List<List<String>> rows = new ArrayList<List<String>>();
		while (plan.next())
		{
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < plan.getColumnCount(); i++)
				row.add(plan.getObject(i) == null ? null : plan.getObject(i).toString());
			rows.add(row);
		}
		return rows;
	}

	@Test
	void statementsAreListedInQueryStats() throws Exception
	{
		try (java.sql.Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder); java.sql.Statement s = c.createStatement())
		{
			// After the count has run, its entry in sys_querystats shows the exact SQL, IsRunning
			// false and AffectedRows 1. As the expected strings show, TempTableBindingTest.rows
			// gives each row as text joined with "|".
			assertEquals(List.of("1"), TempTableBindingTest.rows(s, "SELECT COUNT(*) FROM people WHERE id > 0"));
			assertEquals(List.of("SELECT COUNT(*) FROM people WHERE id > 0|false|1"),
				TempTableBindingTest.rows(s, "SELECT Sql, IsRunning, AffectedRows FROM sys_querystats WHERE Sql = 'SELECT COUNT(*) FROM people WHERE id > 0'"));
		}
	}

	/** A column of each row of a metadata result set. */
	static List<String> column(ResultSet rs, String name) throws Exception
	{
		// try (rs) closes the metadata result set once all its values are read.
		List<String> values = new ArrayList<String>();
		try (rs)
		{
			while (rs.next())
				values.add(rs.getString(name));
		}
		return values;
	}

	@Test
	void keysAndIndexesOfATableNameWithAnUnderscore() throws Exception
	{
		try (java.sql.Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + shops + ";DataModel=Relational"))
		{
			DatabaseMetaData meta = c.getMetaData();
			// The child table shop_a.lines is reported both as importing a key and as the table
			// that takes the key exported by shop_a.
			assertEquals(List.of("shop_a"), column(meta.getPrimaryKeys(null, null, "shop_a"), "TABLE_NAME"));
			assertEquals(List.of("shop_a.lines"), column(meta.getImportedKeys(null, null, "shop_a.lines"), "FKTABLE_NAME"));
			assertEquals(List.of("shop_a.lines"), column(meta.getExportedKeys(null, null, "shop_a"), "FKTABLE_NAME"));
			assertEquals(List.of("shop_a"), column(meta.getIndexInfo(null, null, "shop_a", false, false), "TABLE_NAME"));
		}
	}

	@Test
	void systemTablesListWhatTheWhereAsksFor() throws Exception
	{
		try (java.sql.Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + shops + ";DataModel=Relational"); java.sql.Statement s = c.createStatement())
		{
			assertEquals(List.of("shop_a.lines"),
				TempTableBindingTest.rows(s, "SELECT TableName FROM sys_foreignkeys WHERE ForeignKeyType = 'FOREIGNKEY_TYPE_EXPORT' AND ReferencedTableName = 'shop_a'"));
		}
	}

	@Test
	void userDefinedViewsAreListedAsViews(@TempDir Path dir) throws Exception
	{
		// The views file maps a view name to its query, here one column of people.
		Path views = Files.writeString(dir.resolve("views.json"), "{\"Named\": {\"query\": \"SELECT name FROM people\"}}");
		try (java.sql.Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";UserDefinedViews=" + views); java.sql.Statement s = c.createStatement())
		{
			assertEquals(List.of("Named|VIEW"), TempTableBindingTest.rows(s, "SELECT TableName, TableType FROM sys_tables WHERE TableType = 'VIEW'"));
			assertEquals(List.of("Named"), column(c.getMetaData().getTables(null, null, "%", new String[] { "VIEW" }), "TABLE_NAME"));
			assertEquals(List.of("name"), TempTableBindingTest.rows(s, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Named'"));
			assertEquals(List.of("name"), column(c.getMetaData().getColumns(null, null, "Named", null), "COLUMN_NAME"));
		}
	}

	@Test
	void decimalDigitsFollowTheDataType(@TempDir Path dir) throws Exception
	{
		// a view's columns come with a scale of 0: an integer has 0 decimal digits, a text none
		Path views = Files.writeString(dir.resolve("views.json"), "{\"Named\": {\"query\": \"SELECT id, name FROM people\"}}");
		try (java.sql.Connection c = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";UserDefinedViews=" + views))
		{
			// id is an integer and gets 0 decimal digits. name is text and gets none, so it reads
			// as null.
			assertEquals(java.util.Arrays.asList("0", null), column(c.getMetaData().getColumns(null, null, "Named", null), "DECIMAL_DIGITS"));
		}
	}

	@Test
	void tablesAndColumnsOfTheFolder() throws Exception
	{
		List<List<String>> tables = rows("SYS_TABLES", null);
		// The two tables come back in name order, orders before people. Columns 0 to 3 hold
		// catalog, schema, table name and table type.
		assertEquals(2, tables.size());
		assertEquals(List.of("Parquet", "Parquet", "orders", "TABLE"), tables.get(0).subList(0, 4));
		assertEquals("people", tables.get(1).get(2));
		// The name is bound as a parameter, and the query finds the one matching table.
		assertEquals(1, rows("sys_tables", "TableName = ?", "people").size());

		List<List<String>> columns = rows("sys_tablecolumns", "TableName = 'people'");
		assertEquals(2, columns.size());
		assertEquals("id", columns.get(0).get(3));
		assertEquals("name", columns.get(1).get(3));
		assertEquals(String.valueOf(java.sql.Types.VARCHAR), columns.get(1).get(4));
		assertEquals(List.of("Parquet"), rows("sys_catalogs", null).get(0));
		assertNull(TableBase.find("sys_nosuchtable"));
	}

	/**
	 * Column 2 of each procedure row is its name.
	 */
	@Test
	void proceduresAndTheirParameters() throws Exception
	{
		List<String> names = new ArrayList<String>();
		for (List<String> row : rows("sys_procedures", null))
			names.add(row.get(2));
		assertTrue(names.contains("GetOAuthAccessToken"), names.toString());
		assertFalse(names.contains("SYS_ACTIVATELICENSE"), "hidden procedures are not listed");
		List<List<String>> parameters = rows("sys_procedureparameters", "ProcedureName = 'RefreshOAuthAccessToken'");
		assertEquals(1, parameters.size());
		assertEquals("OAuthRefreshToken", parameters.get(0).get(3));
		// Column 11 of a parameter row is IsRequired.
		assertEquals("true", parameters.get(0).get(11), "IsRequired");
	}

	@Test
	void passwordsAreHiddenInConnectionProps() throws Exception
	{
		String password = null, user = null;
		boolean rtk = false;
		// Column 10 is the property name and column 7 its value. The password is shown masked,
		// while the user is shown as given.
		for (List<String> row : rows("sys_connection_props", null))
		{
			if (row.get(10).equals("Password"))
				password = row.get(7);
			if (row.get(10).equals("User"))
				user = row.get(7);
			rtk |= row.get(10).equals("RTK");
		}
		assertEquals("*****", password);
		assertEquals("ann", user);
		assertFalse(rtk, "hidden properties are not listed");
	}

	@Test
	void databaseMetaDataMatchesNamePatterns() throws Exception
	{
		// Loading the driver class lets DriverManager find it for the jdbc:parquet URL.
		// CatalogMetaData wraps that connection.
		Class.forName("cdata.jdbc.parquet.ParquetDriver");
		DatabaseMetaData meta = new CatalogMetaData((BaseConnection) DriverManager.getConnection("jdbc:parquet:URI=" + folder));
		List<String> tables = new ArrayList<String>();
		// "p%" matches people but not orders.
		try (ResultSet rs = meta.getTables(null, null, "p%", null))
		{
			while (rs.next())
				tables.add(rs.getString("TABLE_NAME"));
		}
		assertEquals(List.of("people"), tables);
		List<String> columns = new ArrayList<String>();
		// "_d" matches any two-character name ending in d. Only id qualifies, in both tables, at
		// position 1, with orders listed first.
		try (ResultSet rs = meta.getColumns(null, "Parquet", "%", "_d"))
		{
			while (rs.next())
				columns.add(rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME") + ":" + rs.getInt("ORDINAL_POSITION"));
		}
		assertEquals(List.of("orders.id:1", "people.id:1"), columns);
		// An unknown catalog gives no rows.
		try (ResultSet rs = meta.getTables("OtherCatalog", null, null, null))
		{
			assertFalse(rs.next());
		}
	}
}
