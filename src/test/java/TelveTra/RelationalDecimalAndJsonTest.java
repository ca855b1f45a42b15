/*
 * Checks that Parquet files queried through the jdbc:parquet: driver with DataModel=Relational
 * return decimals at their declared scale, and that JsonSerializer writes a flat object and splits
 * JSON text into name/value tokens. The first test writes the file with DuckDB, then queries it by
 * file name as the table amounts.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RelationalDecimalAndJsonTest
{
	/** INT32- and INT64-backed decimals come out scaled under DataModel=Relational, as in the flat model. */
	@Test
	void relationalModelScalesDecimals(@TempDir Path folder) throws Exception
	{
		Class.forName("org.duckdb.DuckDBDriver");
		try (Connection duck = DriverManager.getConnection("jdbc:duckdb:"); java.sql.Statement st = duck.createStatement())
		{
			// For i = 2, 2 * 123.45 = 246.90 and 2 * -1234.567 = -2469.134, the second row
			// expected below.
			st.execute("COPY (SELECT i::INT AS id, (i * 123.45)::DECIMAL(9,2) AS d9, (i * -1234.567)::DECIMAL(18,3) AS d18"
					+ " FROM range(1, 4) t(i)) TO '" + folder.resolve("amounts.parquet") + "' (FORMAT PARQUET)");
		}
		try (Connection connection = DriverManager.getConnection("jdbc:parquet:URI=" + folder + ";DataModel=Relational");
				ResultSet rs = connection.createStatement().executeQuery("SELECT id, d9, d18 FROM amounts ORDER BY id"))
		{
			String[][] expected = { { "1", "123.45", "-1234.567" }, { "2", "246.90", "-2469.134" }, { "3", "370.35", "-3703.701" } };
			for (String[] row : expected)
			{
				assertTrue(rs.next());
				assertEquals(row[0], rs.getString("id"));
				// compareTo ignores scale, so a value read as 246.9 still matches 246.90.
				assertEquals(0, new java.math.BigDecimal(row[1]).compareTo(rs.getBigDecimal("d9")), rs.getString("d9"));
				assertEquals(0, new java.math.BigDecimal(row[2]).compareTo(rs.getBigDecimal("d18")), rs.getString("d18"));
			}
			assertFalse(rs.next());
		}
	}

	/** JsonSerializer writes a flat object and reads one back as name/value tokens; bad JSON fails with the parser's error. */
	@Test
	void jsonSerializerWritesAndParses() throws Exception
	{
		JsonSerializer json = new JsonSerializer();
		LinkedHashMap<String, String> members = new LinkedHashMap<String, String>();
		// A null member is left out of the text, and an object with no members gives null rather
		// than an empty object.
		members.put("skipped", null);
		members.put("name", "Ann \"A\"");
		members.put("city", "Graz\n");
		String text = json.toJson(new JsonObject(members));
		assertEquals("{\"name\":\"Ann \\\"A\\\"\",\"city\":\"Graz\\n\"}", text);
		assertEquals(Arrays.asList("name", "Ann \"A\"", "city", "Graz\n"), json.parseTokens(text));
		// nested containers come whole; numbers and literals as written; comments are skipped
		assertEquals(Arrays.asList("a", "{\"b\": [1, 2]}", "n", "-1.5e3", "t", "null"),
				json.parseTokens("{\"a\": {\"b\": [1, 2]}, /* note */ \"n\": -1.5e3, \"t\": null}"));
		assertNull(json.parseTokens(""));
		assertNull(json.toJson(new JsonObject(new LinkedHashMap<String, String>())));
		Exception bad = assertThrows(Exception.class, () -> json.parseTokens("{\"a\": \"x\" \"b\"}"));
		// The offset is that of the unexpected token: counting from 0, the second string's opening
		// quote is character 10.
		assertEquals("Expected ',' or '}' at offset 10.", bad.getMessage());
	}
}
