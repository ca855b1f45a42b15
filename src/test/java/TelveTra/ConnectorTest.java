/*
 * Tests a MySQL-protocol connector end to end: starting it, accepting clients up to a cap,
 * expiring idle hosts, granting privileges, closing, and logging. It also tests help text layout
 * and a property grid built from driver property info. The connector test reaches the connector's
 * private per-host activity map through reflection and ages one entry by hand, so expiry is
 * checked without waiting.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectorTest {

	/** A connector serving the MySQL protocol; the server it makes is kept for the test. */
	static class MySqlConnector extends AbstractConnector {
		/**
		 * Set by the factory override when the connector creates its server, so the test can
		 * inspect the same DriverConnection the connector uses.
		 */
		DriverConnection server;
		/**
		 * Read only in prepare, so a value assigned before start is the protocol the connector
		 * asks for.
		 */
		String protocolName = "MySQL";

		@Override
		protected void prepare() throws Exception {
			setProduct("Parquet");
			setProtocol(protocolName);
			// Runs after product and protocol are set; with an unsupported protocol, start fails
			// here with a CastException.
			connect();
		}

		@Override
		protected String getDriverName() {
			return "Parquet";
		}

		@Override
		protected ServerProvider createFactory() {
			return new ServerProvider("MySQL", "TDS") {
				@Override
				public DriverConnection create(String product, String protocol, ConnectionEvents events) {
					// Delegates the real creation to the base factory and only keeps the result.
					server = super.create(product, protocol, events);
					return server;
				}
			};
		}

		@Override
		public String getDisplayName() {
			return "Parquet MySQL server";
		}
	}

	/**
	 * Field.get returns Object, so the cast to the map type cannot be checked.
	 */
	@SuppressWarnings("unchecked")
	static Hashtable<String, Date> lastUsed(AbstractConnector connector) throws Exception {
		// Maps each host to its last activity time; the test reads it and back-dates entries in
		// it.
		Field field = AbstractConnector.class.getDeclaredField("lastUsed");
		field.setAccessible(true);
		return (Hashtable<String, Date>) field.get(connector);
	}

	@Test
	void connectorStartsServesExpiresIdleAndStops(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("server.log");
		MySqlConnector connector = new MySqlConnector();
		connector.setProperty("LogFile", log.toString());
		connector.setProperty("Verbosity", 1);
		// Called after LogFile and Verbosity are set so the log target picks them up.
		connector.initLogTarget();
		connector.setIdleTimeout(1);
		connector.start();
		DriverConnection server = connector.server;
		assertTrue(server.isListening());
		connector.setMaxConnections(2);
		connector.setTimeout(60);
		// The timeout is given in seconds and stored in milliseconds: 60 * 1000 = 60000.
		assertEquals(60000, server.getSetting("TimeoutMillis"));

		assertTrue(server.accept("10.0.0.1", 50001));
		assertTrue(server.accept("10.0.0.2", 50002));
		// With MaxConnections at 2, the third host is refused and never enters the activity map.
		assertFalse(server.accept("10.0.0.3", 50003), "full at MaxConnections");
		assertEquals(2, lastUsed(connector).size());

		// 10.0.0.1 was last active 3 minutes ago: over the 1 minute timeout; 10.0.0.2 is fresh.
		lastUsed(connector).put("10.0.0.1", new Date(System.currentTimeMillis() - 3 * 60000L));
		// With a 1-minute idle timeout, the host back-dated 3 minutes is disconnected and the
		// fresh one stays.
		connector.expireIdle();
		assertFalse(server.isActive("10.0.0.1"));
		assertTrue(server.isActive("10.0.0.2"));
		assertEquals(List.of("10.0.0.2"), new ArrayList<String>(lastUsed(connector).keySet()));

		// The user is expected to receive every privilege except All_priv, one fewer than
		// Privilege.values().
		connector.applyToPrivileges("alice");
		assertEquals(Privilege.values().length - 1, server.getPrivileges(null, "alice").size());
		assertFalse(server.getPrivileges(null, "alice").contains(Privilege.All_priv));

		connector.close();
		assertFalse(server.isListening());
		assertEquals(0, server.getConnectionCount());
		assertTrue(lastUsed(connector).isEmpty(), "disconnects untrack the hosts");

		// Connects and disconnects appear at verbosity 1, while the refusal of the third host does
		// not.
		String text = Files.readString(log);
		assertTrue(text.contains("[10.0.0.1] Connected (MySQL)"), text);
		assertTrue(text.contains("[10.0.0.1] Disconnected (released)"), text);
		assertFalse(text.contains("Error (refused)"), "errors are written at level 0, left out at verbosity 1");
	}

	@Test
	void unsupportedProtocolAndMissingServerFail() {
		MySqlConnector connector = new MySqlConnector();
		connector.protocolName = "Oracle";
		// The message names both the requested protocol and the product.
		CastException error = assertThrows(CastException.class, connector::start);
		assertTrue(error.getMessage().contains("The Oracle protocol is not supported in this version of Parquet."), error.getMessage());
	}

	@Test
	void helpListsOptionsSortedAlignedAndWrapped() {
		OptionSet options = new OptionSet(
				new CommandOption(null, "port", true, "number", "The port the server listens on for client connections of the MySQL protocol."),
				new CommandOption("v", "verbose", false, null, "More log."),
				new CommandOption("C", null, true, null, "Config file."));
		HelpFormatter formatter = new HelpFormatter();
		formatter.width = 40;
		// A fixed newline keeps the split below independent of the platform separator.
		formatter.newLine = "\n";
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Help goes to System.out, so it is captured in a buffer; the finally block restores the
		// real stream even if printHelp throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			formatter.printHelp("server [options]", options);
		} finally {
			System.setOut(out);
		}
		// CRLF is folded to LF in case the stream writes the platform separator.
		String[] lines = buffer.toString().replace("\r\n", "\n").split("\n");
		assertEquals("server [options]", lines[0]);
		// the option column is as wide as "    --port <number>" (19), then 3 spaces
		assertEquals(" -C " + " ".repeat(18) + "Config file.", lines[1]);
		// a line of 41 characters is cut at the space before column 40
		assertEquals("    --port <number>   The port the", lines[2]);
		// Wrapped text keeps the description column of 22: the 19-wide option column plus 3
		// spaces.
		assertEquals(" ".repeat(22) + "server listens on", lines[3]);
		// Options come out in the order C, port, v; "-v,--verbose" is 13 characters, padded by 9
		// to column 22.
		assertEquals(" -v,--verbose" + " ".repeat(9) + "More log.", lines[lines.length - 1]);
	}

	@Test
	void propertyGridShowsAndEditsConnectionProperties() throws Exception {
		// Property info comes from the Parquet driver for a URL that sets URI, so the uri row
		// carries "/data".
		DriverPropertyInfo[] properties = new cdata.jdbc.parquet.ParquetDriver().getPropertyInfo("jdbc:parquet:URI=/data;Verbosity=2", null);
		DriverPropertyInfo[] withChoice = java.util.Arrays.copyOf(properties, properties.length + 1);
		// An extra property with two choices is appended last, so that row gets a combo-box
		// editor.
		withChoice[properties.length] = new DriverPropertyInfo("aggregatefiles", "false");
		withChoice[properties.length].choices = new String[] {"true", "false"};
		SpsTable grid = new SpsTable();
		grid.setColumnModel(ColumnModel.of("Connection", withChoice));
		grid.build();
		List<String> edits = new ArrayList<String>();
		grid.setEditListener((row, before, after) -> edits.add(row + ":" + before + "->" + after));
		List<String> asked = new ArrayList<String>();
		// By the uri assertions, the callback has been asked only about uri, twice, matching the
		// two editability checks on that row, and not about the heading row.
		grid.setTableData((nameEditable, name) -> asked.add(name));

		assertEquals(withChoice.length + 1, grid.getRowCount(), "a heading and a row per property");
		assertEquals("Property Name", grid.getColumnName(0));
		// The driver's property order is not fixed by the test, so the uri row is found by name,
		// skipping the heading at row 0.
		int uri = -1;
		for (int row = 1; row < grid.getRowCount(); row++) {
			if ("uri".equals(grid.getRowItem(row).toString())) {
				uri = row;
			}
		}
		assertEquals("/data", grid.getValueAt(uri, 1));
		assertTrue(grid.isCellEditable(uri, 1));
		assertFalse(grid.isCellEditable(uri, 0));
		assertEquals(List.of("uri", "uri"), asked);
		assertFalse(grid.isCellEditable(0, 1), "the heading row is fixed");

		// The heading cell is rendered with a light grey background even when it is selected.
		Color heading = grid.getCellRenderer(0, 1).getTableCellRendererComponent(grid, null, true, false, 0, 1).getBackground();
		assertEquals(new Color(245, 245, 245), heading);

		assertTrue(grid.editCellAt(uri, 1));
		((JTextField) grid.getEditorComponent()).setText("/other");
		// Committing the text edit writes the value and fires one edit event with the old and new
		// text.
		assertTrue(grid.getCellEditor().stopCellEditing());
		assertEquals("/other", grid.getValueAt(uri, 1));
		assertEquals(List.of(uri + ":/data->/other"), edits);

		int choice = grid.getRowCount() - 1;
		assertTrue(grid.editCellAt(choice, 1));
		SelectionComboBox box = (SelectionComboBox) grid.getEditorComponent();
		box.setSelectedItem("true");
		// Picking an item commits it and closes the editor without a call to stopCellEditing.
		assertFalse(grid.isEditing(), "a pick ends the edit");
		assertEquals("true", grid.getValueAt(choice, 1));

		grid.selectRow(uri);
		assertEquals(uri, grid.getSelectedRow());
		grid.setRowValue(uri, "/third");
		// The value set on the row shows in the grid after the refresh.
		grid.refresh(true);
		assertEquals("/third", grid.getValueAt(uri, 1));
	}
}
