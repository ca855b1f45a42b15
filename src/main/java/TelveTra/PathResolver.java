package TelveTra;

import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * Resolves what the engine's operations name: connection strings into properties, and random
 * bytes for keys.
 */
public final class PathResolver
{
	private static final SecureRandom RANDOM = new SecureRandom();

	private PathResolver()
	{
	}

	/**
	 * Parses {@code Name=Value;Name=Value} text. A value may be quoted with ' or " to hold ';'
	 * (a doubled quote stands for one); names and unquoted values are trimmed; an item without
	 * '=' is left out.
	 */
	public static Hashtable parseProperties(String text)
	{
		Hashtable<String, String> result = new Hashtable<String, String>();
		int i = 0;
		// Null or empty text gives an empty table.
		int n = text == null ? 0 : text.length();
		while (i < n)
		{
			int equals = text.indexOf('=', i);
			int semicolon = text.indexOf(';', i);
			// An item with no '=' before its ';' is skipped whole: "a;b=1" yields only b=1.
			if (equals < 0 || (semicolon >= 0 && semicolon < equals))
			{
				i = semicolon < 0 ? n : semicolon + 1;
				continue;
			}
			String name = text.substring(i, equals).trim();
			i = equals + 1;
			// Only spaces are skipped, so a quote after "= " still opens a quoted value; a tab
			// does not.
			while (i < n && text.charAt(i) == ' ')
			{
				i++;
			}
			StringBuilder value = new StringBuilder();
			if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\''))
			{
				char quote = text.charAt(i++);
				// An unclosed quote takes the rest of the text as the value.
				while (i < n)
				{
					char c = text.charAt(i++);
					if (c == quote)
					{
						// A doubled quote stands for one: 'it''s' gives it's.
						if (i < n && text.charAt(i) == quote)
						{
							value.append(quote);
							i++;
							continue;
						}
						break;
					}
					value.append(c);
				}
				// Text between the closing quote and the next ';' is dropped: a='x'y;b=1 gives
				// a=x.
				int end = text.indexOf(';', i);
				i = end < 0 ? n : end + 1;
			}
			else
			{
				int end = text.indexOf(';', i);
				// Everything up to the next ';' is kept, so a=b=c gives a the value b=c.
				value.append(text, i, end < 0 ? n : end);
				i = end < 0 ? n : end + 1;
				// Only unquoted values are trimmed; a quoted value keeps its spaces.
				value = new StringBuilder(value.toString().trim());
			}
			// An empty name is dropped; a repeated name keeps its last value, since put replaces
			// it.
			if (name.length() > 0)
			{
				result.put(name, value.toString());
			}
		}
		return result;
	}

	public static Hashtable parse(String text)
	{
		return parseProperties(text);
	}

	public static byte[] generateBytes(int count)
	{
		// A negative count throws NegativeArraySizeException.
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/** The local path (folder or file) the input's URI names, else the connection's URI or Location. */
	public static String resolve(InputConfig config)
	{
		// The connection attribute must be set, or the next line throws NullPointerException.
		ConnectionHolder connection = (ConnectionHolder) config.getAttribute("connection");
		String uri = StringUtils2.firstNonEmpty(config.getInput("URI"), connection.getProperty("URI"), connection.getProperty("Location"));
		// Only a file: URI becomes a local path (file:/tmp/a gives /tmp/a on Unix); other URIs
		// come back as they are. File(URI) throws IllegalArgumentException for a file: URI that
		// has a host or query or is not absolute.
		return uri != null && uri.startsWith("file:") ? new java.io.File(java.net.URI.create(uri)).getPath() : uri;
	}

	/** Copies each connection property that the record does not hold into it. */
	public static void prepare(Record record, ConnectionHolder connection)
	{
		for (java.util.Enumeration<String> names = connection.getPropertyNames(); names.hasMoreElements();)
		{
			String name = names.nextElement();
			// Values already in the record win; only missing ones are filled from the connection.
			if (record.get(name) == null)
			{
				record.set(name, connection.getProperty(name));
			}
		}
	}

	/** A table's columns and resource properties, through the metadata scripts. */
	public static TableMetadata getTableMetadata(InputConfig config, String catalog, String schema, String table) throws ProcessingException
	{
		Record input = new Record();
		input.set("TableName", table);
		java.util.List<ColumnInfo2> columns = new java.util.ArrayList<ColumnInfo2>();
		for (Record row : config.callScript("SYS_TABLECOLUMNS.RSD", "GET", input))
		{
			// One column per row of the script, its SQL type taken from DataTypeName.
			columns.add(new ResultColumnInfo(row.get("ColumnName"), ColumnMetadata.sqlTypeOf(row.get("DataTypeName"))));
		}
		return new TableMetadata(columns, resolve(config, table, true));
	}

	/** A table's resource properties, through the table listing the connection runs. */
	public static Record resolve(ConnectionHolder connection, String table, boolean typed) throws ProcessingException
	{
		return resolve(new InputConfigFactory(connection, null).create(null, null), table, typed);
	}

	/**
	 * The request with each table of its select named in full: the connection's catalog and schema
	 * where a table names none.
	 */
	public static PlanRequest resolve(PlanRequest request, ConnectionHolder connection)
	{
		RowFilter select = request.getStatement().getSelect();
		// Only a ContainerNode select lists tables to name in full; any other request is returned
		// as it is.
		if (!(select instanceof ContainerNode))
			return request;
		// Tables are filled in on a clone, not on the request's own select.
		ContainerNode copy = (ContainerNode) select.clone();
		copy.setFrom(null);
		ScopeNode previous = null;
		for (ScopeNode table : ((ContainerNode) select).getTables())
		{
			// Derived tables and DUAL are kept as they are; a table's own catalog or schema wins
			// over the connection's.
			ScopeNode full = table.isDerived() || table.isDual() ? table : new ScopeNode(
				StringUtils2.defaultIfEmpty(table.getCatalog(), connection.getCatalog()), StringUtils2.defaultIfEmpty(table.getSchema(), connection.getSchema()),
				table.getTable(), table.getAlias(), table.getJoinType(), table.getJoinCondition(), null, table.getIndexHint(), table.getLocation(), table.getOptions());
			// A table with a parent is combined with the entry added just before it; the first
			// table never is, since none comes before it.
			previous = table.hasParent() && previous != null ? new ScopeNode(previous, full) : full;
			copy.getTables().add(previous);
		}
		return new PlanRequest(new ScalarStmt(new Statement2(copy)), request.getParameters(), request, null);
	}

	/** A table's resource properties (other:uri, other:fileName...), through the table listing. */
	public static Record resolve(InputConfig config, String table, boolean typed) throws ProcessingException
	{
		Record input = new Record();
		input.set("TableName", table);
		Record properties = new Record();
		for (Record row : config.callScript("SYS_TABLES.RSD", "GET", input))
		{
			// Names match case-insensitively; a null table matches every row, so every row's
			// values are copied into the one record.
			if (table == null || table.equalsIgnoreCase(row.get("TableName")))
			{
				StringUtils2.copyValues(row, properties, false);
			}
		}
		return properties;
	}

	/** The request's state store, where an op keeps what it carries between pages. */
	public static StateStore getModel(InputConfig config)
	{
		return (StateStore) config.getAttribute("statestore");
	}

	public static Object getProperty(StateStore model, String key)
	{
		return model.get(key);
	}

	public static void setProperty(StateStore model, String key, String value)
	{
		model.put(key, value);
	}

	/** The grammar has no OUTPUT INTO clause, so no statement names an output table. */
	public static boolean hasOutputTable(TreeNode statement)
	{
		return getOutputTable(statement) != null;
	}

	public static String getOutputTable(TreeNode statement)
	{
		return null;
	}

	/** Hands the messages an operation collected (one result row each) to its output. */
	public static void complete(Object source, Object context, java.util.Vector messages)
	{
		// Anything but an InputConfig, or a null list, is ignored; the messages are added to the
		// output as they are.
		if (source instanceof InputConfig && messages != null)
		{
			((InputConfig) source).getOutputRecords().addAll(messages);
		}
	}

	/** Whether the connection's source can apply a filter on the named column itself. */
	public static boolean isFilterSupported(ConnectionHolder connection, String filter)
	{
		return new ConnectionMetadataSource(connection).isFilterSupported(filter);
	}
}
