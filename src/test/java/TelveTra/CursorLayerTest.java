/*
 * Tests the cursor layer that turns in-memory records into typed result rows. Helpers build a
 * connection from key/value pairs, a select node whose columns name record fields, and records
 * with repeatable tag fields. A RowListCursor gets its column types from a PlanMetadata reader or,
 * failing that, from variables or a flexible schema, and converts each raw field on read. Its rows
 * can be swapped and restored, and large binary columns are opened as streams through a class
 * registered on the connection.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class CursorLayerTest {

	/**
	 * Arguments alternate key, value; an odd count runs past the end of the array.
	 */
	private static ConnectionHolder connection(String... keyValues) {
		Hashtable<String, String> props = new Hashtable<>();
		for (int i = 0; i < keyValues.length; i += 2)
			props.put(keyValues[i], keyValues[i + 1]);
		return new ConnectionHolder(props);
	}

	private static ContainerNode select(LeafNode... items) {
		ContainerNode query = new ContainerNode(null);
		CloneableList<LeafNode> list = new CloneableList<>();
		for (LeafNode item : items)
			list.add(item);
		query.setColumns(list);
		return query;
	}

	private static TelveTra.Record row(String id, String name, String... tags) throws Exception {
		ParameterMap item = new ParameterMap("row");
		item.put("id", id);
		item.put("name", name);
		// add, unlike put, keeps repeated tags, so a column named tag#2 can pick the second one.
		for (String tag : tags)
			item.add("tag", tag);
		return new MessageWrapper(item);
	}

	/** The BinaryDataOperation a connection is handed: the stream of a reference's text. */
	public static class TextStreams implements BinaryDataHandler {
		public Object openStream(ConnectionHolder connection, ColumnInfo2 column, TelveTra.Record lookup) {
			// The test expects the column's text to arrive under "Value"; it is returned as UTF-8
			// bytes.
			return new ByteArrayInputStream(lookup.get("Value").getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	void schemaListingGivesTheSchemataRowOfTheConnectionsSchema() throws Exception {
		String[] names = { "CATALOG_NAME", "SCHEMA_NAME", "DEFAULT_CHARACTER_SET_NAME", "DEFAULT_COLLATION_NAME", "SQL_PATH" };
		FieldDefinition[] fields = new FieldDefinition[names.length];
		for (int i = 0; i < names.length; i++)
			fields[i] = new FieldDefinition(new ColumnInfo2(names[i], Types.VARCHAR, 512));
		// The single row carries "Sales", the connection's Schema property, as SCHEMA_NAME.
		PlanNode rows = new SchemaListing(new MetaContext(connection("Schema", "Sales")), fields).getSchemas();

		ResultSetBase rs = (ResultSetBase) rows;
		assertEquals(5, rs.getColumns().length);
		assertEquals("SCHEMA_NAME", rs.getColumns()[1].getName());
		assertTrue(rs.next());
		assertEquals("def", rs.getValue(0));
		assertEquals("Sales", rs.getValue(1));
		assertEquals("utf8", rs.getValue(2));
		assertEquals("utf8_general_ci", rs.getValue(3));
		// Fixed values fill the other columns: def, utf8, utf8_general_ci, and a null SQL_PATH.
		assertNull(rs.getValue(4));
		assertFalse(rs.next());
	}

	@Test
	void rowListCursorWalksItsRowsWithTypedValues() throws Exception {
		ConnectionHolder conn = connection();
		ResultColumnInfo id = new ResultColumnInfo("id", Types.DECIMAL);
		id.scale = 1;
		ColumnInfo2[] described = { id, new ResultColumnInfo("name", Types.VARCHAR), new ResultColumnInfo("tag#2", Types.VARCHAR) };
		List<TelveTra.Record> rows = new ArrayList<>();
		rows.add(row("1.25", "ann", "a", "b"));
		rows.add(row("x", "-", "c"));
		rows.add(row("3", "cy", "d", "e"));
		RowListCursor cursor = new RowListCursor(conn, select(new NameItem("id"), new NameItem("name", "Who"), new NameItem("tag#2")), rows);
		cursor.setReader(new PlanMetadata(described));
		cursor.setSkipValue("-");
		// Reading before the first next throws, since the cursor starts before row 0.
		cursor.initialize(new Hashtable<String, Variable>());

		assertEquals(3, cursor.getRowCount());
		assertThrows(ProcessingException.class, () -> cursor.getValue(0), "read before next");
		assertTrue(cursor.next());
		// With scale 1, "1.25" reads as 1.3, so the half is rounded up; as INTEGER the same field
		// gives 1.
		assertEquals(new BigDecimal("1.3"), cursor.getValue(0));
		assertEquals("ann", cursor.getValue(1));
		assertEquals("b", cursor.getValue(2));
		assertEquals(1, cursor.getValue(0, Types.INTEGER));
		assertTrue(cursor.next());
		assertNull(cursor.getValue(1), "the skip value reads as null");
		assertNull(cursor.getValue(2), "no second tag");
		ProcessingException bad = assertThrows(ProcessingException.class, () -> cursor.getValue(0));
		// A failed conversion names both the raw value and the target type.
		assertTrue(bad.getMessage().contains("'x'") && bad.getMessage().contains("DECIMAL"), bad.getMessage());
		assertTrue(cursor.next());
		assertFalse(cursor.next());
		// Rows are numbered from 0, and a next past the end leaves the row at the last index, 2.
		assertEquals(2, cursor.getRow());
		assertTrue(cursor.previous());
		assertEquals(1, cursor.getRow());
		assertNull(cursor.getValue(1));

		// The saved source lets reset restore all 3 rows and put the cursor back before the first
		// row.
		Object saved = cursor.getRawValue();
		cursor.setSource(rows.subList(2, 3));
		assertEquals(1, cursor.getRowCount());
		assertTrue(cursor.next());
		assertEquals("cy", cursor.getValue(1));
		cursor.reset(saved);
		assertEquals(3, cursor.getRowCount());
		assertEquals(-1, cursor.getRow());
		// Row 3 is beyond the last index 2 of three rows.
		assertThrows(ProcessingException.class, () -> cursor.absolute(3));
		cursor.close();
		assertTrue(cursor.isClosed());
	}

	@Test
	void defaultResolverFindsVariablesAndFlexibleColumnsOnly() throws Exception {
		List<TelveTra.Record> rows = new ArrayList<>();
		rows.add(row("7", "ann"));
		Hashtable<String, Variable> vars = new Hashtable<>();
		vars.put("id", new Variable("id", Types.INTEGER));

		RowListCursor strict = new RowListCursor(connection(), select(new NameItem("id"), new NameItem("name")), rows);
		// Without a reader or FlexibleSchema, a column that no variable names fails at initialize.
		ProcessingException missing = assertThrows(ProcessingException.class, () -> strict.initialize(vars));
		assertTrue(missing.getMessage().contains("'name'"), missing.getMessage());

		RowListCursor flexible = new RowListCursor(connection("FlexibleSchema", "true"), select(new NameItem("id"), new NameItem("name")), rows);
		flexible.initialize(vars);
		assertEquals(Types.INTEGER, flexible.getColumns()[0].getDataType());
		// Under FlexibleSchema, a column known only from the data is typed VARCHAR, while id takes
		// INTEGER from its variable, so "7" reads as 7.
		assertEquals(Types.VARCHAR, flexible.getColumns()[1].getDataType());
		assertTrue(flexible.next());
		assertEquals(7, flexible.getValue(0));
		assertEquals("ann", flexible.getValue(1));
	}

	@Test
	void largeBinaryColumnOpensOneStreamAtATime() throws Exception {
		ConnectionHolder conn = connection();
		conn.setValue(Expression.BinaryDataOperation, TextStreams.class);
		ResultColumnInfo data = new ResultColumnInfo("name", Types.VARBINARY);
		// This uidType on a VARBINARY column makes the cursor open the value through the class
		// registered as BinaryDataOperation.
		data.uidType = 3;
		List<TelveTra.Record> rows = new ArrayList<>();
		rows.add(row("1", "ref-1"));
		rows.add(row("2", "ref-2"));
		RowListCursor cursor = new RowListCursor(conn, select(new NameItem("name")), rows);
		cursor.setReader(new PlanMetadata(new ColumnInfo2[] { data }));
		cursor.initialize(new Hashtable<String, Variable>());

		assertTrue(cursor.next());
		InputStream first = (InputStream) cursor.getValue(0);
		assertEquals("ref-1", new String(first.readAllBytes(), StandardCharsets.UTF_8));
		// A stream can be taken only once per row; the next row opens a fresh one.
		assertThrows(ProcessingException.class, () -> cursor.getValue(0), "the same value twice");
		assertTrue(cursor.next());
		assertEquals("ref-2", new String(((InputStream) cursor.getValue(0)).readAllBytes(), StandardCharsets.UTF_8));
	}
}
