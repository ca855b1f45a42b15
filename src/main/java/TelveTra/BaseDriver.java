package TelveTra;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A provider over a database reached through another maker's JDBC driver (the cache database, as
 * Derby): it opens the database from a location or a k=v;k=v property list, reads its catalog,
 * schemas, columns, indexes and foreign keys, writes the engine's parsed statements and its own
 * DDL in the database's SQL, and runs them with their values as parameters. A subclass names the
 * driver, builds its URL and declares the database's types.
 */
public abstract class BaseDriver
{
	private static final Logger LOG = Logger.getLogger(BaseDriver.class.getName());

	protected ProviderOptions options;
	protected Connection connection;
	/** How names are cased and quoted, from the connection's properties. */
	protected ColumnFlags settings = new ColumnFlags();
	protected StatementListener listener;
	protected SqlBuilder sqlBuilder;
	protected TypeHelper typeHelper;
	/** The types of getTypeDescriptors, built once. */
	private final Vector typeDescriptors;
	/** The code a TIMESTAMP is read under to come back as its stored text says, without zone conversion. */
	protected int timestampCode = Types.TIMESTAMP_WITH_TIMEZONE;

	private final HashMap<String, String> properties = new HashMap<String, String>();

	protected BaseDriver(ConnectionMetadata conn)
	{
		this.listener = conn instanceof StatementListener ? (StatementListener) conn : null;
		this.options = createOptions();
		this.sqlBuilder = new SqlBuilder(this);
		this.typeDescriptors = getTypeDescriptors();
		this.typeHelper = new TypeHelper(typeDescriptors);
	}

	public ProviderOptions createOptions()
	{
		return new ProviderOptions();
	}

	public abstract String getProductName();

	/** The JDBC driver for the URL built from the properties. */
	protected abstract OptionBase loadDriver(String url, String defaultLocation, HashMap<String, String> props) throws Exception;

	protected abstract String buildConnectionString(HashMap<String, String> props) throws Exception;

	protected abstract FieldDefinition buildColumnInfo(MetadataResultSet columns, List<String> primaryKeys, String ocat, String oschema, String otable) throws Exception;

	/** The types columns are declared with, as TypeDescriptors. */
	protected abstract Vector getTypeDescriptors();

	protected abstract BaseComparer createScanFactory();

	protected BaseRewriter createRewriter()
	{
		return new BaseRewriter(this, false, false);
	}

	/**
	 * Takes the connection's location: a JDBC URL of the driver (through parseUrl, its path as the
	 * database) or a list of properties as "database=...;create=true". A URL scheme of the
	 * provider's options (as file:) is stripped from the database. Names are cased and quoted by
	 * the flags of the properties from then on.
	 */
	public void open(String location) throws Exception
	{
		close();
		properties.clear();
		Hashtable values = location.contains("=") && !location.regionMatches(true, 0, "jdbc:", 0, 5) ? PathResolver.parse(location) : parseUrl(location);
		for (Object key : values.keySet())
			properties.put(key.toString().toLowerCase(Locale.ROOT), String.valueOf(values.get(key)));
		if (properties.containsKey("file") && !properties.containsKey("database"))
			properties.put("database", properties.remove("file"));
		String database = properties.get("database");
		for (String scheme : options.urlSchemes)
		{
			if (database != null && database.regionMatches(true, 0, scheme + ":", 0, scheme.length() + 1))
				properties.put("database", database.substring(scheme.length() + 1).replaceFirst("^//", ""));
		}
		settings = getFlags();
	}

	public void close() throws Exception
	{
		if (connection != null)
		{
			connection.close();
			connection = null;
		}
	}

	/** Opens the database on first use, and again once it was closed. */
	protected void ensureConnection() throws Exception
	{
		if (connection != null && !connection.isClosed())
			return;
		if (options.requiresHost && StringUtils2.isEmpty(getProperty("server")))
			throw new ProcessingException(getProductName(), "You must provide a value for the server to connect to.");
		HashMap<String, String> props = new HashMap<String, String>(properties);
		String url = buildConnectionString(props);
		Properties info = new Properties();
		for (Map.Entry<String, String> entry : props.entrySet())
		{
			if (!entry.getKey().equals("database") && !entry.getKey().equals("datasource") && !entry.getKey().equals("location"))
				info.setProperty(entry.getKey(), entry.getValue());
		}
		log("Connecting to " + url, 2);
		connection = loadDriver(url, getProperty("location"), props).connect(url, info);
	}

	public String getProperty(String name)
	{
		return properties.get(name.toLowerCase(Locale.ROOT));
	}

	/** Level 1 is told always, 2 and 3 in detail, higher levels only when verbose. */
	protected void log(String message, int level)
	{
		LOG.log(level <= 1 ? Level.INFO : level <= 3 ? Level.FINE : Level.FINEST, getProductName() + ": " + message);
	}

	/** The locale of the connection's messages: the Locale property, else the machine's. */
	public Locale getLocale()
	{
		String tag = getProperty("locale");
		return StringUtils2.isEmpty(tag) ? Locale.getDefault() : Locale.forLanguageTag(tag.replace('_', '-'));
	}

	/** Tells of an error that does not stop the operation, with its code and category. */
	protected void reportError2(int code, String category, String message, Object[] args)
	{
		LOG.log(Level.WARNING, getProductName() + " [" + category + " " + code + "] " + ErrorFormatter.format(message, args));
	}

	/** How names are written: double-quoted unless QuoteIdentifiers is false. */
	public ColumnFlags getFlags() throws Exception
	{
		ColumnFlags flags = new ColumnFlags();
		flags.setQuoting(StringUtils2.toBoolean(getProperty("quoteidentifiers"), true), "\"", "\"");
		return flags;
	}

	/** The name in the case the database stores unquoted names in. */
	protected String normalize(String name)
	{
		if (name == null)
			return null;
		if (settings.secondFlag())
			return name.toUpperCase(Locale.ROOT);
		if (settings.firstFlag())
			return name.toLowerCase(Locale.ROOT);
		return name;
	}

	/** The table's schema (where the provider has schemas) and name, each quoted, joined by a dot. */
	protected String qualifiedName(ScopeNode table)
	{
		String name = settings.quote(table.getTable());
		if (options.schemasEnabled && !StringUtils2.isEmpty(table.getSchema()))
			name = settings.quote(table.getSchema()) + "." + name;
		return name;
	}

	/** Whether the database takes MERGE; the SupportsMerge property says no where it does not. */
	protected boolean supportsMerge()
	{
		return StringUtils2.toBoolean(getProperty("supportsmerge"), true);
	}

	protected String getCatalogName(MetadataResultSet rs) throws Exception
	{
		return rs.getString("TABLE_CATALOG", rs.getString("TABLE_CAT"));
	}

	protected String getSchemaName(MetadataResultSet rs) throws Exception
	{
		return rs.getString("TABLE_SCHEM");
	}

	/** One schema for each name the rows give, in their order; the rows are closed. */
	protected SchemaInfo[] buildSchemas(MetadataResultSet rs, String wildcard) throws Exception
	{
		LinkedHashMap<String, SchemaInfo> schemas = new LinkedHashMap<String, SchemaInfo>();
		try
		{
			while (rs.next())
			{
				String name = getSchemaName(rs);
				if (!schemas.containsKey(name))
					schemas.put(name, new SchemaInfo(options.catalogsEnabled ? getCatalogName(rs) : null, name));
			}
		}
		finally
		{
			rs.close();
		}
		log("Schemas matching " + wildcard + ": " + schemas.size(), 5);
		return schemas.values().toArray(new SchemaInfo[0]);
	}

	/**
	 * The columns of a table (all where column is null), in their order. The lookup is made in the
	 * connection's own database: the catalog the caller names is the provider's, not the driver's.
	 */
	public FieldDefinition[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		ensureConnection();
		DatabaseMetaData md = connection.getMetaData();
		List<String> keys = SqlDialect.readPrimaryKeys(md, null, schema, table);
		List<FieldDefinition> columns = new ArrayList<FieldDefinition>();
		MetadataResultSet rs = new MetadataResultSet(md.getColumns(null, schema, table, column));
		try
		{
			while (rs.next())
				columns.add(buildColumnInfo(rs, keys, catalog, schema, table));
		}
		finally
		{
			rs.close();
		}
		return columns.toArray(new FieldDefinition[0]);
	}

	public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception
	{
		ensureConnection();
		List<IndexInfo> indexes = new ArrayList<IndexInfo>();
		MetadataResultSet rs = new MetadataResultSet(connection.getMetaData().getIndexInfo(null, schema, table, false, true));
		try
		{
			while (rs.next())
			{
				if (rs.getString("COLUMN_NAME") != null)
					indexes.add(new IndexInfo(rs.getString("TABLE_NAME"), rs.getString("INDEX_NAME"), rs.getString("COLUMN_NAME"), rs.getInt("ORDINAL_POSITION"), !rs.getBoolean("NON_UNIQUE")));
			}
		}
		finally
		{
			rs.close();
		}
		return indexes.toArray(new IndexInfo[0]);
	}

	/** The columns of the table's foreign keys, with the columns they reference. */
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception
	{
		ensureConnection();
		List<ForeignKeyInfo> keys = new ArrayList<ForeignKeyInfo>();
		MetadataResultSet rs = new MetadataResultSet(connection.getMetaData().getImportedKeys(null, schema, table));
		String[][] names = { { "CatalogName", "FKTABLE_CAT" }, { "SchemaName", "FKTABLE_SCHEM" }, { "TableName", "FKTABLE_NAME" }, { "ColumnName", "FKCOLUMN_NAME" },
				{ "PrimaryKeyName", "PK_NAME" }, { "ForeignKeyName", "FK_NAME" }, { "ReferencedCatalogName", "PKTABLE_CAT" }, { "ReferencedSchemaName", "PKTABLE_SCHEM" },
				{ "ReferencedTableName", "PKTABLE_NAME" }, { "ReferencedColumnName", "PKCOLUMN_NAME" }, { "KeySeq", "KEY_SEQ" } };
		try
		{
			while (rs.next())
			{
				TelveTra.Record row = new TelveTra.Record();
				for (String[] name : names)
					row.set(name[0], rs.getString(name[1]));
				keys.add(new ForeignKeyInfo(row));
			}
		}
		finally
		{
			rs.close();
		}
		return keys.toArray(new ForeignKeyInfo[0]);
	}

	/**
	 * Widens the columns of a table that the source's values would not fit (as the comparer
	 * tells), where the conversion allows type (4) or size (8) alterations; with
	 * options.reportsErrors() a column no type of the database holds is an error, else it is
	 * reported and left.
	 */
	public AlterResult alterColumnType(RequestOptions options, ScopeNode tableName, ConversionContext conversion) throws Exception
	{
		AlterResult result = new AlterResult();
		if (!conversion.hasFlag(4) && !conversion.hasFlag(8))
			return result;
		BaseComparer comparer = createScanFactory();
		FieldDefinition[] targets = getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTable(), null);
		for (FieldDefinition source : FieldDefinition.of(options.getRows().getColumns()))
		{
			for (FieldDefinition target : targets)
			{
				if (!target.getName().equalsIgnoreCase(source.getName()) || comparer.fits(source, target))
					continue;
				String type = comparer.widen(source);
				if (type == null)
				{
					String message = "The column " + target.getName() + " cannot hold the values of the source.";
					if (options.reportsErrors())
						throw new ProcessingException(getProductName(), message);
					reportError2(1, LogLevels.ALTER.resolve(getLocale()), message, new Object[0]);
					continue;
				}
				String sql = "ALTER TABLE " + qualifiedName(tableName) + " ALTER COLUMN " + settings.quote(target.getName()) + " SET DATA TYPE " + type;
				runStatement(new ExecuteRequest(Statement2.parse(sql), ExecuteRequest.UPDATE), null, 0);
				result.add(target.getName(), sql);
			}
		}
		return result;
	}

	/**
	 * Runs a statement, written by the SQL builder, with the parameters' values bound in order
	 * (converted to the database's types). A query gives its rows (at most maxRows, 0 for all),
	 * each value read by its column's type; a change gives the count of rows changed.
	 */
	public Object runStatement(ExecuteRequest request, PlanOptions params, int maxRows) throws Exception
	{
		ensureConnection();
		String sql = sqlBuilder.build(request.getStatement());
		log("Executing " + sql, 3);
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			for (int i = 0; params != null && i < params.size(); i++)
			{
				CallParameter param = params.get(i);
				int type = normalizeType(param.getType());
				Object value = convertValue(param.getValue(), param.getType(), type);
				if (value == null)
					ps.setNull(i + 1, type);
				else if (value instanceof BigDecimal)
					ps.setBigDecimal(i + 1, (BigDecimal) value);
				else
					ps.setObject(i + 1, value, type);
			}
			if (!request.isQuery())
				return ps.executeUpdate();
			ps.setMaxRows(maxRows);
			List<Object[]> rows = new ArrayList<Object[]>();
			try (ResultSet rs = ps.executeQuery())
			{
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next())
				{
					Object[] row = new Object[md.getColumnCount()];
					for (int c = 0; c < row.length; c++)
						row[c] = readValue(rs, c + 1, md.getColumnType(c + 1));
					rows.add(row);
				}
			}
			return rows;
		}
	}

	/** The type a column of the driver's type is reported as: long and national texts as VARCHAR, long binaries as VARBINARY. */
	protected int mapType(int type)
	{
		switch (type)
		{
			case Types.LONGVARCHAR:
			case Types.CLOB:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.NCLOB:
				return type == Types.NCHAR ? Types.CHAR : Types.VARCHAR;
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return Types.VARBINARY;
			default:
				return type;
		}
	}

	/** The type a value is sent to the database as. */
	protected int normalizeType(int type)
	{
		return mapType(type);
	}

	/** A value of the valueType as the database takes it in a column of the targetType. */
	public Object convertValue(Object value, int valueType, int targetType) throws Exception
	{
		if (value == null)
			return null;
		switch (targetType)
		{
			case Types.BOOLEAN:
			case Types.BIT:
				return value instanceof Boolean ? value : Boolean.valueOf(StringUtils2.isTrue(value.toString()));
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
			case Types.BIGINT:
				return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(value.toString().trim());
			case Types.DECIMAL:
			case Types.NUMERIC:
				return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
			case Types.DATE:
				return value instanceof java.util.Date ? new java.sql.Date(((java.util.Date) value).getTime()) : java.sql.Date.valueOf(value.toString().trim());
			case Types.TIMESTAMP:
				return value instanceof Timestamp ? value : value instanceof java.util.Date ? new Timestamp(((java.util.Date) value).getTime()) : Timestamp.valueOf(value.toString().trim());
			case Types.CHAR:
			case Types.VARCHAR:
				return value instanceof byte[] ? value : value.toString();
			default:
				return value;
		}
	}

	/** The value of a column read as the type says; null where the database holds none. */
	protected Object readValue(ResultSet rs, int index, int type) throws Exception
	{
		Object value;
		switch (type)
		{
			case Types.BOOLEAN:
			case Types.BIT:
				value = rs.getBoolean(index);
				break;
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				value = rs.getInt(index);
				break;
			case Types.BIGINT:
				value = rs.getLong(index);
				break;
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				value = rs.getDouble(index);
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				value = rs.getBigDecimal(index);
				break;
			case Types.DATE:
				value = rs.getDate(index);
				break;
			case Types.TIME:
				value = rs.getTime(index);
				break;
			case Types.TIMESTAMP:
				value = rs.getTimestamp(index);
				break;
			case Types.TIMESTAMP_WITH_TIMEZONE:
				String text = rs.getString(index);
				value = text == null ? null : Timestamp.valueOf(text);
				break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				value = rs.getBytes(index);
				break;
			default:
				value = rs.getString(index);
				break;
		}
		return rs.wasNull() ? null : value;
	}

	/** The name the database's types give the code, else JDBC's. */
	protected String describeType(int type)
	{
		for (Object o : typeDescriptors)
		{
			TypeDescriptor descriptor = (TypeDescriptor) o;
			if (descriptor.sqlType == type && descriptor.targetType == 0)
				return descriptor.localTypeName;
		}
		try
		{
			return JDBCType.valueOf(type).getName();
		}
		catch (IllegalArgumentException e)
		{
			return "OTHER";
		}
	}

	/** The driver's name of a column's type; where it gives none, the database's name of the code. */
	protected String resolveTypeName(int dataType, String typeName)
	{
		if (!StringUtils2.isEmpty(typeName))
			return typeName;
		for (Object o : typeDescriptors)
		{
			if (((TypeDescriptor) o).sqlType == dataType)
				return ((TypeDescriptor) o).typeName;
		}
		return describeType(dataType);
	}

	/** A location given as k=v;k=v properties. */
	protected Hashtable parseUrl(String url) throws Exception
	{
		return PathResolver.parse(url);
	}

	/** The URL without the first of the prefixes it starts with (case ignored). */
	protected String stripPrefix(String url, String[] prefixes)
	{
		for (String prefix : prefixes)
		{
			if (url.regionMatches(true, 0, prefix, 0, prefix.length()))
				return url.substring(prefix.length());
		}
		return url;
	}
}
