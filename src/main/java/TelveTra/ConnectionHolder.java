package TelveTra;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The engine's side of a connection: its property table (names compared ignoring case) and
 * its log.
 */
public class ConnectionHolder implements ExecutionContext, SessionConnection, ConnectionMetadata
{
	/** Where the OAuth tokens of every connection are kept, as the program set it; null: nowhere. */
	private static StoreLookup tokenStore;

	/**
	 * Keys are always lower case: every read and write lower-cases the name, so lookups ignore
	 * case.
	 */
	private final Hashtable<String, String> properties = new Hashtable<String, String>();

	/**
	 * Object-valued settings, keyed in lower case the same way and kept apart from the text
	 * properties.
	 */
	private final Hashtable<String, Object> values = new Hashtable<String, Object>();

	/**
	 * Each holder has its own metadata cache, cached results and temporary tables.
	 */
	private final MetadataStore metadataStore = new MetadataStore();

	private final ResultCache cache = new ResultCache();

	private final TempDatabase tempDatabase = new TempDatabase();

	private InsertInfo lastInsert;

	private PlanContext planContext;

	private final DatabaseContext database = new DatabaseContext(this);

	/**
	 * connect sets this and close clears it; validate fails while it is false.
	 */
	private boolean open;

	/** Takes the properties of a connection string ({@code Name=Value;...}) or table. */
	public ConnectionHolder(Hashtable table)
	{
		// Every key must be a String, or the cast fails. Values become text through
		// String.valueOf.
		for (Enumeration keys = table.keys(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			setProperty(key, String.valueOf(table.get(key)));
		}
	}

	/** The value of a property, or null where it is not set. */
	public String getProperty(String name)
	{
		// A null name reads as unset instead of failing.
		return name == null ? null : properties.get(name.toLowerCase());
	}

	public void setProperty(String name, String value)
	{
		// Hashtable takes no null values, so a null value removes the property instead.
		if (value == null)
		{
			properties.remove(name.toLowerCase());
		}
		else
		{
			properties.put(name.toLowerCase(), value);
		}
	}

	/** The names of the properties that are set, in lower case. */
	public java.util.Enumeration<String> getPropertyNames()
	{
		return properties.keys();
	}

	public String getOption(String name)
	{
		return getProperty(name);
	}

	public String getOption(String name, String fallback)
	{
		// An empty value falls back just as an unset one does.
		return StringUtils2.defaultIfEmpty(getProperty(name), fallback);
	}

	public boolean getOption(String name, boolean fallback)
	{
		return getBoolean(name, fallback);
	}

	public String get(String name, String fallback)
	{
		return getOption(name, fallback);
	}

	/** The comma-separated items of an option, trimmed; none where it is not set. */
	public String[] getList(String name)
	{
		return StringUtils2.split(getProperty(name), true, ",", true);
	}

	public void setOption(String name, String value)
	{
		setProperty(name, value);
	}

	public boolean getBoolean(String name, boolean fallback)
	{
		return StringUtils2.toBoolean(getProperty(name), fallback);
	}

	public boolean getBooleanOption(String name, boolean fallback)
	{
		return getBoolean(name, fallback);
	}

	public boolean getBooleanProperty(String name, boolean fallback)
	{
		return getBoolean(name, fallback);
	}

	public boolean getFlag(String name, boolean fallback)
	{
		return getBoolean(name, fallback);
	}

	public int getInt(String name, int fallback)
	{
		return StringUtils2.toInt(getProperty(name), fallback);
	}

	/** An option as a number, -1 where it is not set or not a number. */
	public int getInt(String name)
	{
		// A stored -1 can't be told apart from an unset or non-numeric value.
		return getInt(name, -1);
	}

	public int getIntProperty(String name, int fallback)
	{
		return getInt(name, fallback);
	}

	/** Sets where every connection keeps its OAuth tokens (ConnectionPropertyChecker.setTokenStoreFactory). */
	public static void setTokenStore(StoreLookup store)
	{
		// The field is static: one store serves every connection, including holders already made.
		tokenStore = store;
	}

	public static StoreLookup getTokenStore()
	{
		return tokenStore;
	}

	/** The plan context of the statement running on this connection, null when none runs. */
	public PlanContext getPlanContext()
	{
		return planContext;
	}

	void setPlanContext(PlanContext planContext)
	{
		this.planContext = planContext;
	}

	/** What this connection caches about the files it read. */
	public MetadataStore getMetadataStore()
	{
		return metadataStore;
	}

	/** The results kept under an alias. */
	public ResultCache getCache()
	{
		return cache;
	}

	// ---- names and tables ----

	/** The connection's catalog: its Catalog property, else "Parquet". */
	public String getCatalog()
	{
		// getCatalogs and the metadata listings compare the catalog names they are given against
		// this value.
		return getOption("Catalog", "Parquet");
	}

	public String getCatalogName()
	{
		return getCatalog();
	}

	/** The connection's schema: its Schema property, else "Parquet". */
	public String getSchema()
	{
		return getOption("Schema", "Parquet");
	}

	public String getSchemaName()
	{
		return getSchema();
	}

	public String getDefaultSchema()
	{
		return getSchema();
	}

	/** This connection, as the parts that hand a connection on ask for it. */
	public ConnectionHolder getConnection()
	{
		return this;
	}

	/** The value of a property, as the scripts' option lookups name it. */
	public String resolveAlias(String name)
	{
		return getProperty(name);
	}

	/** The connection's culture: its Culture property as a language tag, the default locale where empty. */
	public java.util.Locale getCulture()
	{
		String culture = getProperty("Culture");
		return StringUtils2.isEmpty(culture) ? java.util.Locale.getDefault() : java.util.Locale.forLanguageTag(culture);
	}

	/** The connection's time zone: the Timezone property, the default zone where empty. */
	public java.util.TimeZone getTimeZone()
	{
		String zone = getProperty("Timezone");
		return StringUtils2.isEmpty(zone) ? java.util.TimeZone.getDefault() : java.util.TimeZone.getTimeZone(zone);
	}

	/** The settings values are formatted with: the connection's culture. */
	public Object getFormatSettings()
	{
		return getCulture();
	}

	/**
	 * Whether the source runs a SQL capability itself ("aggs", "count", "orderby"...): one of the
	 * SupportedCapabilities option's items. The Parquet scripts run none, so it is empty by default.
	 */
	public boolean hasCapability(String name)
	{
		for (String capability : getList("SupportedCapabilities"))
		{
			if (capability.trim().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/** An engine setting that is an object (such as the BinaryDataOperation class): as set, else the option. */
	public Object getValue(String name)
	{
		// A value set through setValue wins over a property of the same name.
		Object value = values.get(name.toLowerCase());
		return value != null ? value : execute(name);
	}

	/** Hands the connection an engine setting that is an object; null removes it. */
	public void setValue(String name, Object value)
	{
		if (value == null)
			values.remove(name.toLowerCase());
		else
			values.put(name.toLowerCase(), value);
	}

	/** An engine option: Boolean for true/false, else its text, null where it is not set. */
	public Object execute(String option)
	{
		String value = getProperty(option);
		// Only true and false, in any case, become Boolean; values such as 1 or yes stay text.
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) ? (Object) Boolean.valueOf(value) : value;
	}

	/** The columns of a table. */
	public ColumnInfo2[] getForeignKeys(String catalog, String schema, String table) throws Exception
	{
		return ScriptRunner.columns(this, catalog, schema, table, null);
	}

	/** The tables the listing script gives for a name (all tables for null). */
	public XTable[] getTables(String catalog, String schema, String table) throws Exception
	{
		ParameterMap input = new ParameterMap("_input");
		if (table != null)
		{
			input.put("TableName", table);
		}
		java.util.List<XTable> result = new java.util.ArrayList<XTable>();
		for (Record row : ScriptRunner.run(this, new StateStore(), "SYS_TABLES.RSD", "GET", input, null))
		{
			// The script's rows are checked again, so only an exact case-insensitive name match is
			// returned.
			if (table == null || table.equalsIgnoreCase(row.get("TableName")))
			{
				result.add(new XTable(row));
			}
		}
		return result.toArray(new XTable[0]);
	}

	public ResourceInfo[] listResources(String catalog, String schema, String table) throws Exception
	{
		return getTables(catalog, schema, table);
	}

	/** The connection's temporary tables. */
	public TempDatabase getTempDatabase()
	{
		return tempDatabase;
	}

	/** The connection's session values and the rows an INSERT reads. */
	public DatabaseContext getDatabase()
	{
		return database;
	}

	public DatabaseContext getContext()
	{
		return database;
	}

	/** What the connection's last INSERT wrote, null before any. */
	public InsertInfo getLastInsert()
	{
		return lastInsert;
	}

	void setLastInsert(InsertInfo lastInsert)
	{
		this.lastInsert = lastInsert;
	}

	// ---- the connection's source ----

	/**
	 * Opens the source the properties describe: the URI (or Location) must name a folder or file
	 * that exists and can be read. A URI of another scheme than file: is checked by its transport
	 * when it is first listed.
	 */
	public void connect() throws ProcessingException
	{
		// URI wins; Location is read only where URI is empty.
		String uri = StringUtils2.defaultIfEmpty(getProperty("URI"), getProperty("Location"));
		if (StringUtils2.isBlank(uri))
		{
			throw new CastException("Connect", "The URI connection property cannot be empty.");
		}
		// validate throws unless open is set, so this has to come first; open stays set if
		// validate then fails.
		open = true;
		validate();
	}

	/** Checks that the opened source can still be read. */
	public void validate() throws ProcessingException
	{
		String uri = StringUtils2.defaultIfEmpty(getProperty("URI"), getProperty("Location"));
		if (!open)
		{
			throw new CastException("Connect", "The connection is not open.");
		}
		if (StringUtils2.hasScheme(uri) && !uri.startsWith("file://"))
		{
			return;
		}
		java.io.File file = new java.io.File(uri.startsWith("file://") ? java.net.URI.create(uri).getPath() : uri);
		if (!file.exists())
		{
			throw new CastException("Connect", "The folder or file '" + uri + "' given by the URI connection property does not exist.");
		}
		if (!file.canRead())
		{
			throw new CastException("Connect", "The folder or file '" + uri + "' given by the URI connection property cannot be read.");
		}
	}

	public void close()
	{
		open = false;
	}

	// ---- log ----

	/** This connection as the log its callers write to. */
	public ConnectionHolder getLog()
	{
		return this;
	}

	public void log(int level, String category, String message)
	{
		log(message, level, "", category);
	}

	public void log(int level, LogLevels category, String message)
	{
		log(level, category.toString(), message);
	}

	/**
	 * Writes a message to the Logfile when its level is at most the Verbosity (1 by default);
	 * level 0 is an error and is always written.
	 */
	public void log(String message, int level, String module, String category)
	{
		String file = getProperty("Logfile");
		// Without a Logfile nothing is written at any level; otherwise every level up to Verbosity
		// passes.
		if (StringUtils2.isEmpty(file) || level > getInt("Verbosity", 1))
		{
			return;
		}
		// A new SimpleDateFormat is made on each call because that class must not be shared
		// between threads. The fields are tab-separated: time, level, module, category and
		// message.
		String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t"
			+ (module == null ? "" : module) + "\t" + (category == null ? "" : category).trim() + "\t" + message + StringUtils2.LINE_SEPARATOR;
		// Locks on the class, not the holder, so connections that write to one Logfile do not
		// interleave their lines within this process.
		synchronized (ConnectionHolder.class)
		{
			// The file is opened in append mode and closed after each message, so each line
			// reaches the file before the call returns.
			try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))
			{
				out.write(line);
			}
			catch (IOException e)
			{
				// A log that can't be written must not fail the work being logged.
			}
		}
	}

	public void log(String message, int level)
	{
		log(message, level, "", "");
	}

	public void logMessage(String message, int level, String module, String category)
	{
		log(message, level, module, category);
	}

	public void report(String message, int level, String module, String category)
	{
		log(message, level, module, category);
	}

	/** Logs an event of a kind, as "diskio"/"FileRead", at the most detailed level. */
	public void logEvent(String kind, String name)
	{
		// Level 5 lines appear only when Verbosity is 5 or more.
		log(kind + ": " + name, 5, "", "Event");
	}

	// ---- the connection as ConnectionMetadata ----

	public String getProductName()
	{
		return "Parquet";
	}

	public String getVersion()
	{
		return "1.0";
	}

	/** The names of the tables the listing script gives. */
	public java.util.List<String> listTables()
	{
		java.util.List<String> names = new java.util.ArrayList<String>();
		try
		{
			// This is the three-argument getTables: the listing script's rows, not the metadata
			// source's.
			for (XTable table : getTables(null, null, null))
				names.add(table.getProperty("TableName"));
		}
		catch (Exception e)
		{
			// The failure is wrapped unchecked because listTables declares no exception.
			throw new IllegalStateException(StringUtils2.describe(e), e);
		}
		return names;
	}

	/** The Parquet scripts run no SQL function at the source: the lookup finds none. */
	public FunctionLookup getFunctionLookup(String source)
	{
		// Answers null for every name, kind and context.
		return (name, kind, context) -> null;
	}

	public void configure(String key, String value)
	{
		setProperty(key, value);
	}

	public MetadataRow[] getColumns(String catalog, String schema, String tableName) throws Exception
	{
		return getForeignKeys(catalog, schema, tableName);
	}

	/** The index columns the index script lists for a table. */
	public MetadataRow[] getIndexes(String catalog, String schema, String tableName) throws Exception
	{
		ParameterMap input = new ParameterMap("_input");
		input.put("TableName", tableName);
		java.util.List<IndexInfo> indexes = new java.util.ArrayList<IndexInfo>();
		for (Record row : ScriptRunner.run(this, new StateStore(), "SYS_INDEXES.RSD", "GET", input, null))
			indexes.add(new IndexInfo(tableName, row.get("IndexName"), row.get("ColumnName"), indexes.size() + 1, StringUtils2.toBoolean(row.get("IsUnique"), false)));
		return indexes.toArray(new IndexInfo[0]);
	}

	/** An Expression only names options and has no instances: there is nothing to run. */
	public Object execute(Expression expr)
	{
		return null;
	}

	/** Runs a function that takes no argument on this connection. */
	public void run(FunctionImpl function)
	{
		try
		{
			// Called with a null first argument and no arguments; any failure is rethrown
			// unchecked.
			function.evaluate(null, new Object[0]);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(StringUtils2.describe(e), e);
		}
	}

	/** The Parquet source runs a statement as it was parsed: its translation adds nothing. */
	public TranslationResult translate(TreeNode tree)
	{
		return new TranslationResult();
	}

	/** This connection, as a context that names it. */
	public ConnectionContext getDialect()
	{
		// The context's getConnection returns this holder.
		return this::getConnection;
	}

	// systables: the catalog's metadata, answered by ConnectionMetadataSource
	public CatalogInfo[] getCatalogs() { return new ConnectionMetadataSource(this).getCatalogs(); } // systables
	public ListedTable[] getTables(String catalog, String schema, String table, String[] types, ListOptions options) throws Exception { return new ConnectionMetadataSource(this).getTables(catalog, schema, table, types, options); } // systables
	public java.util.List<ColumnMetadata> getColumns(String catalog, String schema, String table, String column, ColumnQueryOptions options) throws Exception { return new ConnectionMetadataSource(this).getColumns(catalog, schema, table, column, options); } // systables
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int kind) throws Exception { return new ConnectionMetadataSource(this).getForeignKeys(catalog, schema, table, kind); } // systables
	public ProcedureInfo[] listProcedures(String catalog, String schema, String name, ProcedureQuery query) throws Exception { return new ConnectionMetadataSource(this).listProcedures(catalog, schema, name, query); } // systables
	public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure, ProcedureReadOptions options) throws Exception { return new ConnectionMetadataSource(this).getProcedureParameters(catalog, schema, procedure, options); } // systables
	public boolean isHidden(String name) { return new ConnectionMetadataSource(this).isHidden(name); } // systables
	public boolean isPassword(String name) { return new ConnectionMetadataSource(this).isPassword(name); } // systables
	public boolean isSensitive(String name) { return new ConnectionMetadataSource(this).isSensitive(name); } // systables
	public SqlTypeInfo getTypeMetrics() { return new ConnectionMetadataSource(this).getTypeMetrics(); } // systables
	public SqlTypeInfo getTypeOptions() { return getTypeMetrics(); } // systables
}
