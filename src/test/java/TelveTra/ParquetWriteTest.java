package TelveTra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Files written through CompressedWriter and read back by DuckDB.
 */
public class ParquetWriteTest {

	@TempDir
	Path dir;

	/**
	 * The type codes are java.sql.Types values: INTEGER, BIGINT, VARCHAR, DOUBLE, FLOAT, BOOLEAN,
	 * DATE, TIMESTAMP.
	 */
	private static final ColumnInfo2[] COLUMNS = {
		new ColumnInfo2("id", 4, 0), new ColumnInfo2("big", -5, 0), new ColumnInfo2("name", 12, 0),
		new ColumnInfo2("price", 8, 0), new ColumnInfo2("ratio", 6, 0), new ColumnInfo2("flag", 16, 0),
		new ColumnInfo2("day", 91, 0), new ColumnInfo2("ts", 93, 0)
	};

	/** Row i as the writer takes it (text), with nulls in some columns. */
	private static ArrayList<Object> row(int i) {
		// Nulls fall in name when i % 7 == 3, in price when i % 5 == 0, and in ts when i % 11 ==
		// 0.
		String name = i % 7 == 3 ? null : "name-" + (i % 10);
		// The multiplication is done in long; at i = 2999 it is near 3e12, well past int range.
		// Row 3 is "3", "3000000021", null, "0.25", "0.5", "false", "2024-04-04", "2023-01-04
		// 10:20:03".
		return new ArrayList<Object>(Arrays.asList(String.valueOf(i), String.valueOf(i * 1000000007L), name,
			i % 5 == 0 ? null : (i / 4) + ".25", String.valueOf(i % 3 + 0.5f), String.valueOf(i % 2 == 0),
			String.format("2024-%02d-%02d", i % 12 + 1, i % 28 + 1),
			i % 11 == 0 ? null : String.format("2023-01-%02d 10:20:%02d", i % 28 + 1, i % 60)));
	}

	/** The same row as DuckDB gives it back, every column cast to text. */
	private static List<String> expected(int i) {
		List<String> r = new ArrayList<String>();
		for (Object o : row(i))
			r.add(o == null ? null : o.toString());
		// price goes through Double, so the expected text is Java's form of the double.
		r.set(3, r.get(3) == null ? null : String.valueOf(Double.parseDouble(r.get(3))));
		return r;
	}

	private String write(String codec, boolean dictionary, int rows) throws Exception {
		// Each codec and dictionary pair gets its own file in the temp folder.
		String path = dir.resolve(codec + "-" + dictionary + ".parquet").toString();
		// small row groups and pages, so that a file has several of each
		CompressedWriter writer = new CompressedWriter(path, new ParquetRowWriter(ArrayUtils.buildMessageSchema(COLUMNS)),
			CodecSpec.fromName(codec), 16 * 1024, 2048, dictionary, false);
		for (int i = 0; i < rows; i++)
			writer.writeRows(row(i));
		writer.close();
		return path;
	}

	private static List<List<String>> readWithDuckDb(String sql, String path) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		Class.forName("org.duckdb.DuckDBDriver");
		try (Connection c = DriverManager.getConnection("jdbc:duckdb:");
			PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, path);
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					List<String> r = new ArrayList<String>();
					for (int k = 1; k <= n; k++)
						r.add(rs.getString(k));
					rows.add(r);
				}
			}
		}
		return rows;
	}

	/**
	 * Every column is cast to text so rows compare as strings. ORDER BY id restores the write
	 * order.
	 */
	private static final String SELECT = "SELECT CAST(id AS VARCHAR), CAST(big AS VARCHAR), name, CAST(price AS VARCHAR),"
		+ " CAST(ratio AS VARCHAR), CAST(flag AS VARCHAR), CAST(day AS VARCHAR), CAST(ts AS VARCHAR)"
		+ " FROM read_parquet(?) ORDER BY id";

	@Test
	public void rowsComeBackFromDuckDbForEachCodecWithAndWithoutDictionary() throws Exception {
		int rows = 3000;
		for (String codec : new String[] {"UNCOMPRESSED", "SNAPPY", "GZIP", "ZSTD"}) {
			for (boolean dictionary : new boolean[] {true, false}) {
				String path = write(codec, dictionary, rows);
				List<List<String>> read = readWithDuckDb(SELECT, path);
				assertEquals(rows, read.size(), codec + " " + dictionary);
				for (int i = 0; i < rows; i++)
					assertEquals(expected(i), read.get(i), codec + " dictionary=" + dictionary + " row " + i);

				// the footer names the codec, has several row groups, and the dictionary only when asked
				List<List<String>> meta = readWithDuckDb("SELECT DISTINCT compression, path_in_schema, encodings,"
					+ " row_group_id FROM parquet_metadata(?) WHERE path_in_schema = 'name'", path);
				// Only one column is selected, so each row here is one row group. More than one
				// proves the small limits split the file.
				assertTrue(meta.size() > 1, "row groups: " + meta);
				for (List<String> m : meta) {
					assertEquals(codec, m.get(0));
					// DICTIONARY appears among the encodings exactly when the writer was asked for
					// a dictionary.
					assertEquals(dictionary, m.get(2).contains("DICTIONARY"), m.toString());
				}

				// and this project's reader gives the same rows back
				RequestContext context = new RequestContext("test", null, null, null);
				context.setAttribute("connection", new ConnectionHolder(new Hashtable()));
				InputConfig config = new InputConfig(context, null);
				ParquetFileReader reader = new ParquetFileReader();
				reader.openWithColumns(path, null);
				reader.advanceRows(reader.rowCount, config);
				assertEquals(rows, config.getOutputRecords().size(), codec);
				// Spot-check every 97th row, first three columns only. The full check against
				// DuckDB is above.
				for (int i = 0; i < rows; i += 97) {
					TelveTra.Record r = config.getOutputRecords().get(i);
					assertEquals(expected(i).subList(0, 3), Arrays.asList(r.get("id"), r.get("big"), r.get("name")), codec + " row " + i);
				}
			}
		}
	}

	@Test
	public void emptyFileAndWideDictionaryFallBack() throws Exception {
		// no rows: a footer without row groups
		assertEquals(0, readWithDuckDb(SELECT, write("SNAPPY", true, 0)).size());

		// distinct long strings overflow the dictionary, which then falls back to plain pages
		String path = dir.resolve("wide.parquet").toString();
		ColumnInfo2[] cols = {new ColumnInfo2("s", 12, 0)};
		CompressedWriter writer = new CompressedWriter(path, new ParquetRowWriter(ArrayUtils.buildMessageSchema(cols)),
			CodecSpec.fromName("GZIP"), 1 << 20, 4096, true, false);
		char[] pad = new char[200];
		Arrays.fill(pad, 'x');
		for (int i = 0; i < 500; i++)
			writer.writeRows(new ArrayList<Object>(Arrays.asList(i % 50 == 0 ? "same" : i + new String(pad))));
		writer.close();
		List<List<String>> read = readWithDuckDb("SELECT s FROM read_parquet(?)", path);
		assertEquals(500, read.size());
		for (int i = 0; i < 500; i++)
			assertEquals(i % 50 == 0 ? "same" : i + new String(pad), read.get(i).get(0));
	}

	@Test
	public void snappyCompressesRepetitiveText() throws Exception {
		// distinct rows of repeating text, without a dictionary: Snappy's copies make the file smaller
		ColumnInfo2[] cols = {new ColumnInfo2("s", 12, 0)};
		long[] sizes = new long[2];
		for (int k = 0; k < 2; k++) {
			String path = dir.resolve("text" + k + ".parquet").toString();
			CompressedWriter writer = new CompressedWriter(path, new ParquetRowWriter(ArrayUtils.buildMessageSchema(cols)),
				CodecSpec.fromName(k == 0 ? "UNCOMPRESSED" : "SNAPPY"), 1 << 20, 64 * 1024, false, false);
			for (int i = 0; i < 2000; i++)
				writer.writeRows(new ArrayList<Object>(Arrays.asList("row " + i + " of the repeating text, the repeating text")));
			writer.close();
			List<List<String>> read = readWithDuckDb("SELECT s FROM read_parquet(?)", path);
			assertEquals(2000, read.size());
			assertEquals("row 1999 of the repeating text, the repeating text", read.get(1999).get(0));
			sizes[k] = new java.io.File(path).length();
		}
		// The Snappy file must be under a third of the uncompressed one.
		assertTrue(sizes[1] * 3 < sizes[0], Arrays.toString(sizes));
	}

	@Test
	public void writeErrors() throws Exception {
		String path = dir.resolve("bad.parquet").toString();
		CompressedWriter writer = new CompressedWriter(path, new ParquetRowWriter(ArrayUtils.buildMessageSchema(COLUMNS)),
			CodecSpec.fromName("NONE"), 1 << 20, 4096, true, false);
		// a row with the wrong column count, or a value its column can't take, is refused
		IOException e = assertThrows(IOException.class, () -> writer.writeRows(new ArrayList<Object>(Arrays.asList("1"))));
		// 8 is COLUMNS.length.
		assertTrue(e.getMessage().contains("Expecting 8 columns"), e.getMessage());
		ArrayList<Object> bad = row(1);
		// A value that is not a number in the INTEGER id column.
		bad.set(0, "not a number");
		assertThrows(IOException.class, () -> writer.writeRows(bad));
		// The writer still closes after refused rows.
		writer.close();

		// unknown codec names are refused
		assertThrows(Exception.class, () -> CodecSpec.fromName("LZO"));
	}

	@Test
	public void rleBitPackingHybridRuns() throws Exception {
		// the format's example: 0..7 at bit width 3 is one bit-packed group
		RleBitPackingEncoder enc = new RleBitPackingEncoder(3, 64, 1024);
		for (int v = 0; v < 8; v++)
			enc.writeValue(v);
		// Header 3 is one group shifted left, with the low bit set to mark bit-packing. 0..7 at 3
		// bits, packed from the low bit, fill three bytes.
		assertArrayEquals(new byte[] {3, (byte) 0x88, (byte) 0xC6, (byte) 0xFA}, enc.finish().toBytes(-1));

		// ten repeats make an RLE run: varint count<<1, then the value in one byte
		enc = new RleBitPackingEncoder(3, 64, 1024);
		for (int i = 0; i < 10; i++)
			enc.writeValue(5);
		// 10 << 1 = 20; the low bit 0 marks RLE. Width 3 fits the value in one byte.
		assertArrayEquals(new byte[] {20, 5}, enc.finish().toBytes(-1));

		// a partial group is padded to eight values
		enc = new RleBitPackingEncoder(1, 64, 1024);
		enc.writeValue(1);
		enc.writeValue(0);
		enc.writeValue(1);
		// 1, 0, 1 padded with zeros to eight values gives bits 101, which is 5. Header 3 means one
		// bit-packed group.
		assertArrayEquals(new byte[] {3, 5}, enc.finish().toBytes(-1));
	}
}
