/*
 * Builds MySQL binary log files byte by byte and reads them back through MySqlCdcResultSet. It
 * also checks the CREATE TABLE text that the DDL writers produce. Binlog keeps one growing buffer:
 * the constructor writes the magic bytes and a format description event, each later call appends
 * one event whose header records where the next one starts, and save writes the buffer to a file.
 * The CDC test links two such files with a rotate event and reads them from several start
 * positions and column sets.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DialectTest {

	/** Writes a MySQL 8 binary log (format v4, CRC32 checksums) event by event. */
	static class Binlog {
		/**
		 * Its size is always the offset where the next event will start, and event() writes that
		 * offset into each header.
		 */
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		long timestamp = 1700000000L;

		Binlog() {
			// The magic bytes come first, so the first event begins at offset 4, the position the
			// tests pass to setBinlogInfo.
			out.writeBytes(new byte[] { (byte) 0xFE, 'b', 'i', 'n' });
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Format description body: version 4, the server version padded to 50 bytes, the
			// creation time, header length 19, 41 zero bytes, then the checksum byte. That is 99
			// bytes, so the event is 19 + 99 + 4 = 122 bytes and the next one starts at 126.
			le(body, 4, 2);
			body.writeBytes(java.util.Arrays.copyOf("8.0.36".getBytes(), 50));
			le(body, timestamp, 4);
			body.write(19);
			body.writeBytes(new byte[41]);
			body.write(1); // CRC32
			event(15, body.toByteArray());
		}

		/**
		 * Writes the low size bytes, least significant first; write(int) keeps only the low 8
		 * bits, so le(out, 300, 2) writes 0x2C 0x01.
		 */
		static void le(ByteArrayOutputStream out, long value, int size) {
			for (int i = 0; i < size; i++) {
				out.write((int) (value >> (8 * i)));
			}
		}

		static void be(ByteArrayOutputStream out, long value, int size) {
			for (int i = size - 1; i >= 0; i--) {
				out.write((int) (value >> (8 * i)));
			}
		}

		void event(int type, byte[] body) {
			ByteArrayOutputStream e = new ByteArrayOutputStream();
			// The size is the 19-byte header plus the body plus a 4-byte CRC32 trailer. Adding it
			// to out.size(), where this event begins, gives the next event's offset.
			int size = 19 + body.length + 4;
			le(e, timestamp, 4);
			e.write(type);
			le(e, 1, 4);
			le(e, size, 4);
			le(e, out.size() + size, 4);
			le(e, 0, 2);
			e.writeBytes(body);
			// The checksum covers header and body; its low 32 bits are appended little-endian.
			CRC32 crc = new CRC32();
			crc.update(e.toByteArray());
			le(e, crc.getValue(), 4);
			out.writeBytes(e.toByteArray());
		}

		/** id INT, name VARCHAR(100), price DECIMAL(10,2), created DATETIME, birthday DATE */
		void tableMap(long tableId, String db, String table) {
			// Table map body: a 6-byte table id, flags, length-prefixed and zero-terminated schema
			// and table names, the column count, type bytes, metadata and a nullability bitmap.
			// rows() refers back to tableId.
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			le(b, tableId, 6);
			le(b, 1, 2);
			b.write(db.length());
			b.writeBytes(db.getBytes());
			b.write(0);
			b.write(table.length());
			b.writeBytes(table.getBytes());
			b.write(0);
			b.write(5);
			b.writeBytes(new byte[] { 3, 15, (byte) 246, 18, 10 });
			b.write(6);
			// Metadata: VARCHAR's maximum length 100 in two little-endian bytes, DECIMAL precision
			// 10 and scale 2, then 0 for DATETIME.
			b.writeBytes(new byte[] { 100, 0, 10, 2, 0 });
			// 0x1E is 11110 in binary: columns 1 to 4 may be null, and id may not.
			b.write(0x1E);
			event(19, b.toByteArray());
		}

		static byte[] row(Object[] values) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int nulls = 0;
			for (int i = 0; i < values.length; i++) {
				// Bit i marks column i as null. For id 2's row, with price, created and birthday
				// null, the bitmap is 4 + 8 + 16 = 28.
				nulls |= values[i] == null ? 1 << i : 0;
			}
			b.write(nulls);
			if (values[0] != null) {
				le(b, (Integer) values[0], 4);
			}
			if (values[1] != null) {
				byte[] text = ((String) values[1]).getBytes(java.nio.charset.StandardCharsets.UTF_8);
				// The length is a single byte, so the text must stay under 256 UTF-8 bytes.
				b.write(text.length);
				b.writeBytes(text);
			}
			if (values[2] != null) {
				// DECIMAL(10,2): eight integer digits in 4 bytes, two fraction digits in 1 byte
				BigDecimal d = (BigDecimal) values[2];
				byte[] packed = new byte[5];
				// For 12.50, whole 12 and cents 50 give 00 00 00 0C 32. Flipping the top bit for a
				// non-negative value then gives 80 00 00 0C 32.
				long whole = d.longValue();
				int cents = d.remainder(BigDecimal.ONE).movePointRight(2).intValue();
				for (int i = 0; i < 4; i++) {
					packed[i] = (byte) (whole >> (8 * (3 - i)));
				}
				packed[4] = (byte) cents;
				packed[0] ^= (byte) 0x80;
				b.writeBytes(packed);
			}
			if (values[3] != null) {
				int[] t = (int[]) values[3];
				// Packs year*13+month from bit 22, day from bit 17, hour from bit 12, minute from
				// bit 6 and second in the low 6 bits; adding 2^39 sets the sign bit of the 40-bit
				// value. For 2024-03-05 10:20:30 the top field is 2024*13 + 3 = 26315.
				long v = ((long) (t[0] * 13 + t[1]) << 22) | ((long) t[2] << 17) | ((long) t[3] << 12) | ((long) t[4] << 6) | t[5];
				be(b, v + 0x8000000000L, 5);
			}
			if (values[4] != null) {
				int[] t = (int[]) values[4];
				// Packs year<<9 | month<<5 | day into three little-endian bytes; 2024-03-05 gives
				// 1036288 + 96 + 5 = 1036389.
				le(b, (t[0] << 9) | (t[1] << 5) | t[2], 3);
			}
			return b.toByteArray();
		}

		void rows(int type, long tableId, Object[]... rows) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Rows body: table id, flags, an extra-data length of 2, column count 5 and a bitmap
			// 0x1F naming all five columns.
			le(b, tableId, 6);
			le(b, 1, 2);
			le(b, 2, 2);
			b.write(5);
			b.write(0x1F);
			// Type 31 adds an after-image bitmap, and its rows then come in before/after pairs.
			if (type == 31) {
				b.write(0x1F);
			}
			for (Object[] r : rows) {
				b.writeBytes(row(r));
			}
			event(type, b.toByteArray());
		}

		void rotate(String next) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			le(b, 4, 8);
			b.writeBytes(next.getBytes());
			event(4, b.toByteArray());
		}

		void save(Path file) throws Exception {
			Files.write(file, out.toByteArray());
		}
	}

	@Test
	void createTableWrittenByTheStandardDdlWriter() throws Exception {
		// The writer folds identifiers to upper case, so column names come out upper-cased and
		// quoted while schema and table names stay as written.
		CreateTableStatement create = (CreateTableStatement) Statement2.fromSql(
				"CREATE TABLE sales.orders (id INT NOT NULL PRIMARY KEY, Name VARCHAR(40) NOT NULL, amount NUMERIC(10, 2), ratio DOUBLE, photo BINARY(16), note VARCHAR)").getNode();
		SqlColumnDdlWriter writer = new SqlColumnDdlWriter();
		ColumnFlags flags = new ColumnFlags();
		flags.setSupportsMixedCase(false);
		flags.setStoresUpperCase(true);
		writer.setQuoter(flags);
		// The inline PRIMARY KEY becomes a trailing clause and drops that column's NOT NULL. This
		// writer renames DOUBLE and BINARY, but BaseDialect does not.
		assertEquals("CREATE TABLE \"sales\".\"orders\" (\"ID\" INT, \"NAME\" VARCHAR(40) NOT NULL, \"AMOUNT\" NUMERIC(10, 2),"
				+ " \"RATIO\" DOUBLE PRECISION, \"PHOTO\" BLOB(16), \"NOTE\" VARCHAR, PRIMARY KEY(\"ID\"))", writer.toCreateTable(create));

		// The length "x" is not a number and is dropped. Uniqueness is written only by
		// toConstraintClause, which returns null once no listed column is unique.
		ColumnDefinition unique = new ColumnDefinition("code", "CHAR", "x", null);
		unique.unique = true;
		unique.defaultValue = "'A'";
		assertEquals("\"CODE\" CHAR DEFAULT 'A'", writer.toColumnDefinition(unique), "a length that is no number is dropped");
		CloneableList<ColumnDefinition> keys = new CloneableList<ColumnDefinition>();
		keys.add(unique);
		assertEquals("UNIQUE(\"CODE\")", writer.toConstraintClause(keys));
		unique.unique = false;
		assertNull(writer.toConstraintClause(keys));

		Exception error = assertThrows(Exception.class, () -> writer.toColumnDefinition(new ColumnDefinition("shape", "GEOMETRY", null, null)));
		assertTrue(error.getMessage().contains("Unknown datatype: GEOMETRY."), error.getMessage());

		// the base dialect keeps mixed case and quotes by default
		assertEquals("CREATE TABLE \"sales\".\"orders\" (\"id\" INT, \"Name\" VARCHAR(40) NOT NULL, \"amount\" NUMERIC(10, 2),"
				+ " \"ratio\" DOUBLE, \"photo\" BINARY(16), \"note\" VARCHAR, PRIMARY KEY(\"id\"))", new BaseDialect().toCreateTable(create));
	}

	/**
	 * The type is a java.sql.Types code, and every column belongs to orders.
	 */
	static ColumnInfo2 column(String name, int type, int ordinal) {
		ColumnInfo2 column = new ColumnInfo2(name, type, 10);
		column.index = ordinal;
		column.table = "orders";
		return column;
	}

	/**
	 * Birthday copies created's year, month and day, so it is null whenever created is.
	 */
	static Object[] order(int id, String name, String price, int[] created) {
		return new Object[] {id, name, price == null ? null : new BigDecimal(price), created, created == null ? null : new int[] {created[0], created[1], created[2]}};
	}

	@Test
	void cdcResultSetStepsThroughInsertedUpdatedAndDeletedRows(@TempDir Path server) throws Exception {
		Binlog first = new Binlog();
		// as MySQL writes it: each statement's row events follow a map of their table
		first.tableMap(42, "shop", "orders");
		first.rows(30, 42, order(1, "Ann", "12.50", new int[] {2024, 3, 5, 10, 20, 30}), order(2, "Bob", null, null));
		first.tableMap(43, "shop", "audit");
		// Table id 43 is shop.audit, so the id 9 row must not appear.
		first.rows(30, 43, order(9, "not this table", "1.00", null));
		first.tableMap(42, "shop", "orders");
		first.rows(31, 42, order(1, "Ann", "12.50", null), order(1, "Anna", "13.75", null));
		first.tableMap(42, "shop", "orders");
		first.rows(32, 42, order(2, "Bob", null, null));
		// The rotate ends the first file and names the second, which is saved in the same folder.
		first.rotate("mysql-bin.000002");
		first.save(server.resolve("mysql-bin.000001"));
		Binlog second = new Binlog();
		second.tableMap(42, "shop", "orders");
		second.rows(30, 42, order(3, "Cy", "0.99", null));
		second.save(server.resolve("mysql-bin.000002"));

		// Types code 16 (BOOLEAN) at ordinal 6 marks deletions; wanted leaves out birthday and
		// this flag.
		ColumnInfo2 deleted = column("deleted", 16, 6);
		deleted.deletedFlag = true;
		ColumnInfo2[] source = {column("id", 4, 1), column("name", 12, 2), column("price", 3, 3), column("created", 93, 4), column("birthday", 91, 5), deleted};
		ColumnInfo2[] wanted = {source[0], source[1], source[2], source[3]};
		MySqlConnection mysql = new MySqlConnection(server.toString());
		MySqlCdcResultSet rs = new MySqlCdcResultSet(mysql, new ScopeNode(null, "shop", "orders"), wanted, source);
		rs.setBinlogInfo(1, "mysql-bin.000001", 4);
		assertEquals(6, rs.getColumnCount(), "the columns, log_pos and the deleted flag");
		assertEquals("_cdatasync_deleted", rs.getColumns()[5].getName());
		assertEquals(5, rs.getColumns()[4].getOrdinal(), "after the highest wanted ordinal");

		StringBuilder seen = new StringBuilder();
		String updateKey = null;
		while (rs.next()) {
			// Column 4 of the update row is its source key, kept so a later read can restart from
			// it.
			seen.append(rs.getEventType()).append(rs.getObject(0)).append(rs.getObject(1)).append(rs.getObject(2)).append(rs.getObject(5)).append(';');
			if ("U".equals(rs.getEventType())) {
				updateKey = (String) rs.getObject(4);
			}
		}
		// The update shows its after image, the delete shows the removed row with the flag true,
		// and id 3 comes from the second file through the rotate.
		assertEquals("I1Ann12.50false;I2Bobnullfalse;U1Anna13.75false;D2Bobnulltrue;I3Cy0.99false;", seen.toString());
		assertEquals(5, rs.getRowCount());
		rs.close();

		// a start position given by an earlier row's key goes on after that event
		String[] key = MySqlCdcResultSet.splitSourceKey(updateKey);
		assertEquals("mysql_cdc", key[0]);
		MySqlCdcResultSet again = new MySqlCdcResultSet(mysql, new ScopeNode(null, "shop", "orders"), wanted, source);
		again.setBinlogInfo(1, key[1], Integer.parseInt(key[2]));
		assertTrue(again.next());
		assertEquals("D", again.getEventType());
		again.close();

		MySqlCdcResultSet dates = new MySqlCdcResultSet(mysql, new ScopeNode(null, "shop", "orders"), new ColumnInfo2[] {source[3], source[4]}, source);
		dates.setBinlogInfo(1, "mysql-bin.000001", 4);
		assertTrue(dates.next());
		assertEquals(new DateValue(2024, 3, 5, 10, 20, 30).toString(), dates.getObject(0).toString());
		assertEquals(new DateValue(2024, 3, 5).toString(), dates.getObject(1).toString());
		dates.close();

		MySqlCdcResultSet missing = new MySqlCdcResultSet(mysql, new ScopeNode(null, "shop", "orders"), wanted, source);
		// No file by this name exists, so the first next() fails.
		missing.setBinlogInfo(1, "mysql-bin.000009", 4);
		Exception error = assertThrows(ProcessingException.class, missing::next);
		assertTrue(error.getMessage().contains("Failed to call SYS_COM_BINLOG_DUMP"), error.getMessage());
	}
}
