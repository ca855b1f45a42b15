/*
 * Tests SQL providers against an in-memory DuckDB database: the SynapseMergeDialect's staged
 * insert, MERGE text and guarded DROP; ApacheKafkaDriver's rewrite of ADD COLUMN into CREATE TABLE
 * and its alteration plan; the custom compare operator resolver; and how ConnectionProvider hands
 * out connections. recording wraps a real connection in a dynamic proxy, so the tests can assert
 * the exact SQL that was prepared, while every other call goes through to DuckDB. The resolver
 * test sets an option on the shared ProcedureMap and clears it in finally, because that map
 * outlives the test.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProviderDialectTest {

	/** A DuckDB connection that records the SQL it is given; MERGE (which DuckDB writes otherwise) is recorded only. */
	static Connection recording(Connection duck, List<String> sql) {
		// Every Connection call is passed to duck by reflection; only prepareStatement is
		// observed, and its SQL text is logged before the call goes through.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
			if (method.getName().equals("prepareStatement")) {
				sql.add((String) args[0]);
				// For MERGE the proxy returns its own PreparedStatement, whose execute gives false
				// and getUpdateCount 1, so the statement never reaches DuckDB.
				if (((String) args[0]).startsWith("MERGE")) {
					return Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {PreparedStatement.class},
						(p, m, a) -> m.getName().equals("execute") ? Boolean.FALSE : m.getName().equals("getUpdateCount") ? 1 : null);
				}
			}
			return method.invoke(duck, args);
		});
	}

	static ColumnInfo2 column(String name, int type, boolean key) {
		ColumnInfo2 column = new ColumnInfo2(name, type, 20);
		column.key = key;
		return column;
	}

	@Test
	void synapseMergesStagedRowsAndDropsOnlyExistingTables() throws Exception {
		List<String> sql = new ArrayList<String>();
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement()) {
			// The staging table has the target's columns; mergeTempTable reads the staging table's
			// schema, which is why a missing staging table fails below.
			s.execute("CREATE TABLE orders (id INTEGER, region VARCHAR, name VARCHAR, PRIMARY KEY (id, region))");
			s.execute("CREATE TABLE orders_stage (id INTEGER, region VARCHAR, name VARCHAR)");
			SynapseMergeDialect dialect = new SynapseMergeDialect(null);
			dialect.setConnection(recording(duck, sql));
			// Quoting is switched on with double quotes, so every name in the expected SQL below
			// is quoted.
			dialect.getQuoter().setQuoting(true, "\"", "\"");
			assertTrue(SynapseMergeDialect.isSynapseDriver("jdbc:AzureSynapse:Server=x"));
			assertFalse(dialect.getCapabilities().supportsTransactions);
			assertTrue(dialect.getCapabilities().supportsMerge);

			// two key columns: the insert switches the context to key mode 1 (keys by name)
			ConversionContext context = new ConversionContext();
			// keyColumns lists region before id, the reverse of the column order: the MERGE ON
			// clause follows this order, while the INSERT column lists follow the columns.
			context.keyColumns = new String[] {"region", "id"};
			ColumnInfo2[] columns = {column("id", Types.INTEGER, true), column("region", Types.VARCHAR, true), column("name", Types.VARCHAR, false)};
			PlanNode rows = new PlanBuilder(null, null).withColumns(columns, Arrays.asList(new Object[] {1, "EU", "Ann"}, new Object[] {2, "US", "Bob"})).build();
			ScopeNode stage = new ScopeNode(null, "main", "orders_stage");
			ScopeNode target = new ScopeNode(null, "main", "orders");
			// insertRows prepares one parameterised INSERT for the staging table and reports both
			// rows; with two key columns it sets keyMode to 1.
			assertEquals(2, dialect.insertRows(rows, stage, context).getRowCount());
			assertEquals(1, context.keyMode);
			assertEquals("INSERT INTO \"main\".\"orders_stage\" (\"id\", \"region\", \"name\") VALUES (?, ?, ?)", sql.get(0));

			sql.clear();
			dialect.mergeTempTable(stage, target, context);
			// Key columns appear only in the ON clause, so name is the only SET target, while the
			// INSERT takes all three columns.
			assertEquals(List.of("MERGE INTO \"main\".\"orders\" AS D USING  \"main\".\"orders_stage\" AS S ON (D.\"region\"=S.\"region\" AND D.\"id\"=S.\"id\")"
				+ " WHEN MATCHED THEN UPDATE SET D.\"name\"=S.\"name\" WHEN NOT MATCHED THEN INSERT (\"id\", \"region\", \"name\") VALUES (S.\"id\", S.\"region\", S.\"name\");"), sql);

			// Merging from a table DuckDB does not have fails while reading the source schema, and
			// the message wraps that cause; an empty table name fails as well.
			Exception missing = assertThrows(ProcessingException.class, () -> dialect.mergeTempTable(new ScopeNode(null, "main", "nothing"), target, context));
			assertEquals("Failed to merge temp table 'main.nothing' to table '\"main\".\"orders\"'. Error message: [Failed to retrieve the source table schema].", missing.getMessage());
			assertThrows(ProcessingException.class, () -> dialect.mergeTempTable(new ScopeNode(null, "main", ""), target, context));

			// the DROP is written in the dialect and runs only where the table exists
			sql.clear();
			// The first drop finds the table and prepares DROP; the second finds no table and
			// prepares nothing, so the log stays at one statement.
			dialect.dropTable(stage, true);
			assertEquals(List.of("DROP TABLE \"main\".\"orders_stage\""), sql);
			dialect.dropTable(stage, true);
			assertEquals(1, sql.size());
			// The catalog confirms the DROP reached DuckDB, not just the log.
			try (ResultSet rs = duck.getMetaData().getTables(null, "main", "orders_stage", null)) {
				assertFalse(rs.next());
			}

			// a table of only key columns has nothing to update
			s.execute("CREATE TABLE links (a INTEGER, b INTEGER, PRIMARY KEY (a, b))");
			s.execute("CREATE TABLE links_stage (a INTEGER, b INTEGER)");
			ConversionContext keys = new ConversionContext();
			keys.keyMode = 1;
			keys.keyColumns = new String[] {"a", "b"};
			sql.clear();
			dialect.mergeTempTable(new ScopeNode(null, "main", "links_stage"), new ScopeNode(null, "main", "links"), keys);
			assertEquals(List.of("MERGE INTO \"main\".\"links\" AS D USING  \"main\".\"links_stage\" AS S ON (D.\"a\"=S.\"a\" AND D.\"b\"=S.\"b\")"
				+ " WHEN NOT MATCHED THEN INSERT (\"a\", \"b\") VALUES (S.\"a\", S.\"b\");"), sql);
		}
	}

	@Test
	void kafkaRecreatesTableForAddColumnAndLimitsAlterations() throws Exception {
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); Statement s = duck.createStatement()) {
			// The expected CREATE TABLE below keeps id (with NOT NULL) and msg from these columns,
			// leaves out Offset, Timestamp and Partition, and adds note.
			s.execute("CREATE TABLE topic (\"Offset\" BIGINT, \"Timestamp\" TIMESTAMP, \"Partition\" INTEGER, id INTEGER NOT NULL, msg VARCHAR)");
			ApacheKafkaDriver driver = new ApacheKafkaDriver(null);
			driver.setConnection(duck);
			ScopeNode topic = new ScopeNode(null, "main", "topic");
			CloneableList<ColumnDefinition> added = new CloneableList<ColumnDefinition>();
			added.add(new ColumnDefinition("note", "VARCHAR", "20", null));
			// translate turns an ADD COLUMN into a full CREATE TABLE: the table's current columns
			// read from DuckDB, then the added one, sized VARCHAR(20).
			StatementNode alter = new StatementNode(new AddColumnAction(topic, added));
			alter.setTable(topic);
			assertEquals("CREATE TABLE \"main\".\"topic\" (\"id\" INTEGER NOT NULL, \"msg\" VARCHAR, \"note\" VARCHAR(20))", driver.translate(alter));
			// The driver's capabilities report alter as a reserved word.
			assertTrue(driver.getCapabilities().isReserved("alter"));
			// other statements are written as parsed
			assertEquals("DELETE FROM topic WHERE id = 1", driver.translate(Statement2.fromSql("DELETE FROM topic WHERE id = 1").getNode()));

			// a new column is added; with option 1 no column is changed or dropped, whatever the flags
			ColumnInfo2[] source = {column("id", Types.BIGINT, false), column("extra", Types.INTEGER, false)};
			// Only the column list matters to the plan, so no rows are given; id is BIGINT here
			// against INTEGER in the table.
			PlanNode rows = new PlanBuilder(null, null).withColumns(source, new ArrayList<Object[]>()).build();
			ConversionContext options = new ConversionContext();
			options.options = 1;
			// Only extra is new, so the plan holds a single ADD: no change to id's type and no
			// drop of msg, which the source lacks.
			options.flags = 0x3C;
			TableChangePlan plan = (TableChangePlan) driver.createPlan(rows, topic, options);
			assertEquals(List.of("ALTER TABLE \"main\".\"topic\" ADD \"extra\" INTEGER"), plan.getStatements());
			// createPlan must leave the flags on the caller's context as they were while applying
			// option 1.
			assertEquals(0x3C, options.flags, "the caller's options are kept");
		}
	}

	@Test
	void customCompareOperatorIsReadFromTheText() throws Exception {
		SqlCompareOperatorResolver resolver = new SqlCompareOperatorResolver();
		// With the option unset, the resolver matches nothing.
		assertNull(resolver.resolveOperator(new SqlParser("REGEXP 'a.*'")), "no operators configured");
		// The option is a comma-separated list; the space after the comma and the lower-case input
		// in the next call still match.
		ProcedureMap.shared.setOption(Expression.SQLDialectCustomCompareOp, "RLIKE, REGEXP");
		try {
			assertEquals("REGEXP", resolver.resolveOperator(new SqlParser("  regexp 'a.*'")));
			// Matching is by whole word: REGEXPX is not read as REGEXP followed by X.
			assertNull(resolver.resolveOperator(new SqlParser("REGEXPX 'a'")), "a longer word is no match");
			assertNull(resolver.resolveOperator(new SqlParser("LIKE 'a%'")));
			// what the resolver consumed, the parser goes past
			SqlParser parser = new SqlParser("RLIKE RLIKE 'x'");
			// Each match moves the parser past the word, so the two RLIKEs are read in turn and
			// the third call meets the string literal and returns null.
			assertEquals("RLIKE", resolver.resolveOperator(parser));
			assertEquals("RLIKE", resolver.resolveOperator(parser));
			assertNull(resolver.resolveOperator(parser));
		} finally {
			// Clearing the shared option keeps it from reaching other tests.
			ProcedureMap.shared.setOption(Expression.SQLDialectCustomCompareOp, null);
		}
	}

	@Test
	void connectionProviderOpensOneConnectionPerSourceAndKind(@TempDir Path folder) throws Exception {
		// Factories are registered by name; TDS gets none, which the failure below relies on.
		ConnectionProvider provider = new ConnectionProvider();
		ResultData listener = new ResultData() {};
		provider.addListener(listener);
		provider.register("ProviderBase", new ConnectionFactory());
		provider.register("MySQL", new ConnectionFactory());

		// the provider's own connection: made once, opened on the folder, with the listeners
		ProviderConnectionInfo info = new ProviderConnectionInfo("URI=" + folder, "ann", "secret");
		HolderDataSource own = (HolderDataSource) provider.getConnection(info);
		assertEquals(folder.toString(), own.getHolder().getProperty("URI"));
		assertEquals("ann", own.getHolder().getProperty("User"));
		assertEquals(List.of(listener), own.getListeners());
		// The provider's own connection is made once: a later request with another URI and no user
		// still returns the same object.
		assertSame(own, provider.getConnection(new ProviderConnectionInfo("URI=" + folder.resolve("other"), null, null)));

		// other kinds go to the shared registry, one connection per kind, URL and user
		HolderDataSource mysql = (HolderDataSource) provider.getConnection(new DatabaseConnectionInfo("URI=" + folder, "bob", null, DatabaseType.MySQL));
		assertNotSame(own, mysql);
		assertSame(mysql, provider.getConnection(new DatabaseConnectionInfo("URI=" + folder, "bob", null, DatabaseType.MySQL)));
		Exception tds = assertThrows(ProcessingException.class, () -> provider.getConnection(new DatabaseConnectionInfo("URI=" + folder, "bob", null, DatabaseType.TDS)));
		assertTrue(tds.getMessage().contains("No connection factory is registered for TDS."), tds.getMessage());
		// A URI naming a folder that does not exist fails with CastException while the connection
		// is made.
		assertThrows(CastException.class, () -> provider.getConnection(new DatabaseConnectionInfo("URI=" + folder.resolve("missing"), "bob", null, DatabaseType.MySQL)));

		// close shuts the registry's connections, so validate on the MySQL holder fails, while the
		// provider's own connection still validates.
		provider.close();
		assertThrows(CastException.class, () -> mysql.getHolder().validate(), "closed with the registry");
		own.getHolder().validate();
	}
}
