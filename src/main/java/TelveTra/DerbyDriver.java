/*
 * Adapts the shared base driver to embedded Derby databases. A connection string is built from a
 * database path that must already exist on disk, and a single fixed catalog is reported. When
 * quoting is on, table and schema names are case-normalized before every metadata lookup. Queries
 * pass through a dialect rewriter, and RENAME TABLE, CREATE TABLE AS and merge statements are
 * emitted in Derby form. Types are mapped in both directions through a descriptor table and a few
 * type-code overrides, while most work stays in the base class around these overrides.
 */
package TelveTra;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DerbyDriver extends BaseDriver {

	/**
	 * Stripped from incoming URLs by parseUrl before the path and the options are split apart.
	 */
	private final static String[] urlPrefixes = new String[] {"jdbc:derby:"};

	public DerbyDriver(ConnectionMetadata conn) {
		super(conn);
	}

	/**
	 * Starts from the base options and marks the provider as file-based, with catalogs and schemas
	 * enabled and no host required. The result is also stored in the inherited options field as
	 * well as being returned.
	 */
	public ProviderOptions createOptions() {
		options = super.createOptions();
		options.urlSchemes = new String[] {"file"};
		options.catalogsEnabled = true;
		options.schemasEnabled = true;
		options.requiresHost = false;
		return options;
	}

	/**
	 * Whatever the database, a single catalog named CData is returned. getCatalogName returns the
	 * same constant so that metadata rows agree with this list.
	 */
	public CatalogInfo[] getCatalogs() throws Exception {
		ensureConnection();
		log("Invoking getCatalogs()", 5);
		log("Single Catalog:CData", 5);
		return new CatalogInfo[] {new CatalogInfo("CData", null)};	}

  /**
   * The JDBC schema result is wrapped in MetadataResultSet and handed, together with the wildcard,
   * to buildSchemas, which produces the returned array.
   */
  public SchemaInfo[] getSchemas(String wildcard) throws Exception {
    ensureConnection();
    log(StringUtils2.format("Invoking getSchemas({0})", new String[] {wildcard}), 5);
    MetadataResultSet rs = new MetadataResultSet(connection.getMetaData().getSchemas(wildcard, null));
    return buildSchemas(rs, wildcard);
  }

	/**
	 * When quoting is enabled, the table and schema names are case-normalized first so they match
	 * identifiers as Derby stores them; the catalog passes through unchanged. The column argument
	 * is never forwarded and null is passed in its place, so the whole table's column list is
	 * requested.
	 */
	public FieldDefinition[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		// ensure correct case of identifiers
		if (settings.shouldQuote()) {
			table = StringUtils2.normalizeCase(table);
		}
		if (settings.shouldQuote()) {
			schema = StringUtils2.normalizeCase(schema);
		}

		return super.getColumns(catalog, schema, table, null);
	}

	/**
	 * Index lookup uses the same case normalization of table and schema as getColumns before
	 * delegating to the base class.
	 */
	public IndexInfo[] getIndexes(String catalog, String schema, String table) throws  Exception {
		// ensure correct case of identifiers
		if (settings.shouldQuote()) {
			table = StringUtils2.normalizeCase(table);
		}
		if (settings.shouldQuote()) {
			schema = StringUtils2.normalizeCase(schema);
		}

		return super.getIndexes(catalog, schema, table);
	}

	/**
	 * Foreign-key lookup uses the same case normalization as the other metadata methods, schema
	 * first and then table.
	 */
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {

		// ensure correct case of identifiers
		if (settings.shouldQuote()) {
			schema = StringUtils2.normalizeCase(schema);
		}
		if (settings.shouldQuote()) {
			table = StringUtils2.normalizeCase(table);
		}

		return super.getForeignKeys(catalog, schema, table);
	}

	/**
	 * A rename whose target is a table reference skips the SQL builder and becomes Derby's own
	 * statement, e.g. RENAME TABLE with both qualified names. Any other node, including a rename
	 * of something that is not a table, is wrapped in Statement2, shown to the listener when one
	 * is set, and then built by sqlBuilder.
	 */
	public String translate(TreeNode node) throws Exception {

		if (node != null && node instanceof RenameStatement) {
			RenameStatement rename = (RenameStatement)node;
			if (rename.getTarget() instanceof TableReference) {
				TableReference tableTo = (TableReference) rename.getTarget();
				// RENAME TABLE from_name TO to_name
				return StringUtils2.format("RENAME TABLE {0} TO {1}", new String[] {qualifiedName(rename.getTable()), qualifiedName(tableTo.getName())});
			}
		}

		Statement2 statement = new Statement2(node);
		if (listener != null) {
			listener.onStatement(statement);
		}
		return sqlBuilder.build(statement);
	}

	public AlterResult alterColumnType(RequestOptions options, ScopeNode tableName, ConversionContext conversion) throws Exception {

		// The change below works on this copy, so the caller's ConversionContext keeps its flags.
		ConversionContext ctx = conversion.copy();
		// When both checks pass, bit 0x20 (the same bit as flag 32) is cleared and an error at
		// level 2 is reported. The base alteration then runs with that flag off instead of
		// failing.
		if (ctx.allows(1) && ctx.hasFlag(32)) {
			ctx.flags &= ~0x20;
			reportError2(2, LogLevels.ALTER.resolve(getLocale()), "The column data type alteration is disabled.", new Object[] {});
		}

		return super.alterColumnType(options, tableName, ctx);
	}

	/**
	 * Fails with UnsupportedFeatureException unless supportsMerge is true. Otherwise it reads the
	 * source table's columns and builds one merge statement from them, which runs as a single
	 * statement.
	 */
	public void merge(ScopeNode targetTable, ScopeNode sourceTable, ConversionContext conversion) throws Exception {

		if (!supportsMerge()) {
			throw new UnsupportedFeatureException(ErrorFormatter.format("The merge operation is not supported in {0} data base.", new Object[] {getProductName()}));
		}

		// Only the source name is normalized here; targetTable is qualified as given. The
		// normalized parts are used both for the column lookup and in the generated SQL, so they
		// name the same table.
		ScopeNode sourceNode = new ScopeNode(normalize(sourceTable.getCatalog()), normalize(sourceTable.getSchema()), normalize(sourceTable.getTable()));

		// get source table columns
		FieldDefinition[] targetColumns = getColumns(sourceNode.getCatalog(), sourceNode.getSchema(), sourceNode.getTable(), null);

		List cols = new ArrayList();
		List pms = new ArrayList();

		// i tracks each column's position. Every name goes into cols, but only the positions
		// accepted by ColumnMatcher go into pms. Example: columns A, B, C where B and C match give
		// cols [A, B, C] and positions [1, 2].
		int i = 0;
		for (FieldDefinition col : targetColumns) {
			cols.add(col.getName());
			if (ColumnMatcher.matches(col, conversion)) {
				pms.add(i);
			}
			i ++;
		}

		// The boxed positions are unboxed into idx in the same order they were collected.
		int[] idx = new int[pms.size()];
		for (int j = 0; j < idx.length; j ++) {
			idx[j] = (Integer) pms.get(j);
		}

		String sql = sqlBuilder.buildMerge(qualifiedName(sourceNode), qualifiedName(targetTable), cols, idx);
		ExecuteRequest exec = new ExecuteRequest(Statement2.parse(sql), 1);
		runStatement(exec, null, 0);
	}

	/**
	 * The target name is normalized and, if requested, dropped first; dropTable ignores failures,
	 * so a missing table is not an error. WITH NO DATA copies only the source's column structure,
	 * not its rows. The normalized target is returned so callers refer to the table under the same
	 * name.
	 */
	public ScopeNode createTableAs(ScopeNode sourceTable, ScopeNode targetTable, boolean dropIfExists, ConversionContext conversion) throws Exception {

		targetTable = new ScopeNode(normalize(targetTable.getCatalog()), normalize(targetTable.getSchema()), normalize(targetTable.getTable()));

		if (dropIfExists) {
			dropTable(targetTable);
		}
		String sql = StringUtils2.format("CREATE TABLE {0} AS SELECT * FROM {1} WITH NO DATA", new String[] {qualifiedName(targetTable), qualifiedName(sourceTable)});
		ExecuteRequest exec = new ExecuteRequest(Statement2.parse(sql), 1);
		runStatement(exec, null, 0);

		return targetTable;

	}

	public String getProductName() {
		return "Derby";
	}

	/**
	 * The url, default location and properties are not used here. The embedded Derby driver class
	 * is always named.
	 */
	protected OptionBase loadDriver(String url, String defaultLocation, HashMap<String, String> props) throws Exception {
		return OptionBase.ofClassName("org.apache.derby.jdbc.EmbeddedDriver");
	}

	/**
	 * Builds the dialect rewriter with removeOrderBy set to false and removeBraces set to true.
	 */
	protected BaseRewriter createRewriter() {
		return new DerbyRewriter(this, false, true);
	}

	/**
	 * Returns the same constant catalog name that getCatalogs reports.
	 */
	protected String getCatalogName(MetadataResultSet rs) throws Exception {
		return "CData";
	}

	protected String getSchemaName(MetadataResultSet rs) throws Exception {
		return rs.getString("TABLE_SCHEM");
	}

	/**
	 * The database property is preferred, and datasource is read only when database is null; an
	 * empty database value therefore fails without consulting datasource. The path must exist as a
	 * file or directory, otherwise a ProcessingException is thrown. Example: database=/data/shop
	 * gives jdbc:derby:/data/shop.
	 */
	protected String buildConnectionString(HashMap<String, String> props) throws Exception {

		String connectionString = "";
		String db = props.get("database");
		if (db == null) {
			db = props.get("datasource");
		}
		if (db != null && db.length() > 0) {
			File f = new File(db);
			if (f.exists()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("jdbc:derby:")
						.append(db);
				connectionString = buffer.toString();
			} else {
				throw new ProcessingException("Derby", "The specified database could not be found: " + db + ".");
			}
		} else {
			throw new ProcessingException("Derby", "You must provide a value for the database to connect to.");
		}

		return connectionString;
	}

	/**
	 * Builds one FieldDefinition from the current metadata row. Catalog, schema and table fall
	 * back to the requested values when the row lacks them. Every column is marked readable and
	 * not writable, and it is a primary key only if its name is in primaryKeys.
	 */
	protected FieldDefinition buildColumnInfo(MetadataResultSet columns, List<String> primaryKeys, String ocat, String oschema, String otable) throws Exception {

		int ordinal = columns.getInt("ORDINAL_POSITION");

		String catalog = columns.getString("TABLE_CAT", ocat);
		String schema = columns.getString("TABLE_SCHEM", oschema);
		String table = columns.getString("TABLE_NAME", otable);

		String columnName = columns.getString("COLUMN_NAME");
		String typeName = columns.getString("TYPE_NAME");
		// The stored column type goes through mapType, while the raw DATA_TYPE (default -99)
		// resolves the type name. Example: raw 7 is stored as 6, but the name is still resolved
		// from 7.
		int columnType = mapType(columns.getInt("DATA_TYPE", -99));
		int dataType = columns.getInt("DATA_TYPE", -99);
		typeName = resolveTypeName(dataType, typeName);
		// Precision defaults to 2000 when COLUMN_SIZE is absent. The size computed from it by
		// ColumnSizes depends on the mapped type, not the raw one.
		int precision = columns.getInt("COLUMN_SIZE", 2000);
		int size;
		int scale = columns.getInt("DECIMAL_DIGITS");

		boolean autoInc = columns.getBoolean("IS_GENERATEDCOLUMN");
		boolean isReadable = true;
		boolean isWritable = false;
		// Nullability comes from the IS_NULLABLE text, falling back to a NULLABLE value of 1 when
		// that text cannot be read as a boolean.
		boolean isNullable = StringUtils2.toBoolean(columns.getString("IS_NULLABLE"), columns.getInt("NULLABLE") == 1);
		boolean isReadOnly = columns.getBoolean("ISREADONLY");
		boolean isPk = primaryKeys.contains(columnName);
		boolean isSequence = StringUtils2.toBoolean(columns.getString("IS_AUTOINCREMENT"), false);

		String comments = columns.getString("REMARKS");
		List metadata = new ArrayList();

		size = ColumnSizes.computeSize(columnType, precision);

		// The four metadata entries are appended in a fixed order, which readers of this list rely
		// on.
		metadata.add("SystemDataType");
		metadata.add(describeType(columnType));
		metadata.add("isSearchable");
		metadata.add(typeName);

		return new FieldDefinition(ordinal, catalog, schema, table, columnName, columnType, 0, precision, size, scale, autoInc,
				isReadable, isWritable, isNullable, isReadOnly, isPk, isSequence, comments, null, metadata);
	}

	/**
	 * The column is double-quoted inside MAX but not in the alias. Example: column id on table T
	 * gives SELECT MAX("id") AS id FROM followed by T's qualified name.
	 */
	protected String maxValueQuery(String column, String catalog, String schema, String table) throws Exception {
		return StringUtils2.format("SELECT MAX(\"{0}\") AS {1} FROM {2}", new String[] {column, column, qualifiedName(new ScopeNode(catalog, schema, table))});
	}

	/**
	 * java.sql.Types.REAL (7) is reported as FLOAT (6); every other code goes to the base mapping.
	 */
	protected int mapType(int type) {

		// REAL is reported as FLOAT
		if (type == 7) {
			return 6;
		}
		return super.mapType(type);
	}

	/**
	 * java.sql.Types.BOOLEAN (16) becomes INTEGER (4); every other code is returned unchanged.
	 */
	protected int normalizeType(int type) {
		switch (type) {
			case 16: 
				// Translate boolean to integer:
				return 4;
			default: 
				return type;
		}
	}

	public Object convertValue(Object value, int valueType, int targetType) throws Exception {
		{
			// Matches normalizeType: a Boolean of type 16 becomes 1 or 0. A non-Boolean value of
			// type 16 falls through to the base conversion.
			if ((valueType == 16) && value instanceof Boolean) {
				return ((Boolean)value).booleanValue() ? 1 : 0;
			} else if (valueType == 66647) {
				return value.toString();
			}
			return super.convertValue(value, valueType, targetType);
		}
	}

	protected Object readValue(ResultSet rs, int index, int type) throws Exception {
		// Values of java.sql.Types.TIMESTAMP (93) are read again using the code held in
		// timestampCode; all other types use the base reader.
		if (type == 93) {
			return readValue(rs, index, timestampCode);
		} else {
			return super.readValue(rs, index, type);
		}
	}

	public ColumnFlags getFlags() throws Exception 
	{
		// Unless the properties say otherwise, identifiers are treated as stored in upper case and
		// not in lower case.
		ColumnFlags flags = super.getFlags();
		// Whether the driver stores lower case identifiers.
		flags.setStoresLowerCase(StringUtils2.toBoolean(getProperty("storeslowercaseidentifiers"), false));
		// Whether the driver stores upper case identifiers.
		flags.setStoresUpperCase(StringUtils2.toBoolean(getProperty("storesuppercaseidentifiers"), true));
		return flags;
	}

	/**
	 * A new Vector is built on each call. Some SQL type codes appear more than once: VARCHAR maps
	 * to VARCHAR and CLOB, CHAR maps to CHAR and CLOB, and BLOB is listed for both BINARY and
	 * VARBINARY. Where createFormat holds placeholders, createParams names the values that fill
	 * them.
	 */
	protected Vector getTypeDescriptors() {
		Vector descriptors = new Vector();

		TypeDescriptor descriptor = null;

		// VARCHAR takes a length of up to 32672 in its {0} placeholder.
		descriptor = new TypeDescriptor();
		descriptor.typeName = "VARCHAR";
		descriptor.sqlType = java.sql.Types.VARCHAR;
		descriptor.maxSize = 32672;
		descriptor.createFormat = "VARCHAR({0})";
		descriptor.createParams = "length";
		descriptor.localTypeName = "VARCHAR";
		descriptor.ignoreLength = false;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		// Second entry for VARCHAR: a CLOB with no length parameter and a maxSize of
		// Integer.MAX_VALUE.
		descriptor = new TypeDescriptor();
		descriptor.typeName = "CLOB";
		descriptor.sqlType = java.sql.Types.VARCHAR;
		descriptor.maxSize = Integer.MAX_VALUE;
		descriptor.createFormat = "CLOB";
		descriptor.createParams = null;
		descriptor.localTypeName = "VARCHAR";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "CHAR";
		descriptor.sqlType = java.sql.Types.CHAR;
		descriptor.maxSize = 32672;
		descriptor.createFormat = "CHAR({0})";
		descriptor.createParams = "length";
		descriptor.localTypeName = "CHAR";
		descriptor.ignoreLength = false;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		// This is the only descriptor here that also sets targetType, linking the CHAR-coded CLOB
		// to VARCHAR.
		descriptor = new TypeDescriptor();
		descriptor.typeName = "CLOB";
		descriptor.targetType = java.sql.Types.VARCHAR;
		descriptor.sqlType = java.sql.Types.CHAR;
		descriptor.maxSize = Integer.MAX_VALUE;
		descriptor.createFormat = "CLOB";
		descriptor.createParams = null;
		descriptor.localTypeName = "CHAR";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		// BOOLEAN has a maxSize of 1 and a local type name of BIT.
		descriptor = new TypeDescriptor();
		descriptor.typeName = "BOOLEAN";
		descriptor.sqlType = java.sql.Types.BOOLEAN;
		descriptor.maxSize = 1;
		descriptor.createFormat = "BOOLEAN";
		descriptor.createParams = null;
		descriptor.localTypeName = "BIT";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "BLOB";
		descriptor.sqlType = java.sql.Types.BINARY;
		descriptor.maxSize = Integer.MAX_VALUE;
		descriptor.createFormat = "BLOB";
		descriptor.createParams = null;
		descriptor.localTypeName = "BINARY";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "BLOB";
		descriptor.sqlType = java.sql.Types.VARBINARY;
		descriptor.maxSize = Integer.MAX_VALUE;
		descriptor.createFormat = "BLOB";
		descriptor.createParams = null;
		descriptor.localTypeName = "VARBINARY";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "BIGINT";
		descriptor.sqlType = java.sql.Types.BIGINT;
		descriptor.maxSize = 19;
		descriptor.createFormat = "BIGINT";
		descriptor.createParams = null;
		descriptor.localTypeName = "BIGINT";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "INTEGER";
		descriptor.sqlType = java.sql.Types.INTEGER;
		descriptor.maxSize = 10;
		descriptor.createFormat = "INTEGER";
		descriptor.createParams = null;
		descriptor.localTypeName = "INTEGER";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "SMALLINT";
		descriptor.sqlType = java.sql.Types.SMALLINT;
		descriptor.maxSize = 5;
		descriptor.createFormat = "SMALLINT";
		descriptor.createParams = null;
		descriptor.localTypeName = "SMALLINT";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "REAL";
		descriptor.sqlType = java.sql.Types.FLOAT;
		descriptor.maxSize = 23;
		descriptor.createFormat = "REAL";
		descriptor.createParams = null;
		descriptor.localTypeName = "FLOAT";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "DOUBLE";
		descriptor.sqlType = java.sql.Types.DOUBLE;
		descriptor.maxSize = 52;
		descriptor.createFormat = "DOUBLE";
		descriptor.createParams = null;
		descriptor.localTypeName = "DOUBLE";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		// DECIMAL is the only entry that keeps precision and fills both placeholders. When none is
		// given it defaults to precision 31 and scale 0, e.g. DECIMAL(31, 0).
		descriptor = new TypeDescriptor();
		descriptor.typeName = "DECIMAL";
		descriptor.sqlType = java.sql.Types.DECIMAL;
		descriptor.maxSize = 31;
		descriptor.createFormat = "DECIMAL({0}, {1})";
		descriptor.createParams = "precision, scale";
		descriptor.localTypeName = "DECIMAL";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = false;
		descriptor.defaultPrecision = "31";
		descriptor.defaultScale = "0";
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "DATE";
		descriptor.sqlType = java.sql.Types.DATE;
		descriptor.maxSize = 10;
		descriptor.createFormat = "DATE";
		descriptor.createParams = null;
		descriptor.localTypeName = "DATE";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "TIME";
		descriptor.sqlType = java.sql.Types.TIME;
		descriptor.maxSize = 8;
		descriptor.createFormat = "TIME";
		descriptor.createParams = null;
		descriptor.localTypeName = "TIME";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		descriptor = new TypeDescriptor();
		descriptor.typeName = "TIMESTAMP";
		descriptor.sqlType = java.sql.Types.TIMESTAMP;
		descriptor.maxSize = 29;
		descriptor.createFormat = "TIMESTAMP";
		descriptor.createParams = null;
		descriptor.localTypeName = "TIMESTAMP";
		descriptor.ignoreLength = true;
		descriptor.ignorePrecision = true;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		// The 66647 code used by convertValue is stored as VARCHAR(36), with 36 as its maximum
		// size.
		descriptor = new TypeDescriptor();
		descriptor.typeName = "VARCHAR(36)";
		descriptor.sqlType = 66647;
		descriptor.maxSize = 36;
		descriptor.createFormat = "VARCHAR({0})";
		descriptor.createParams = null;
		descriptor.localTypeName = "UUID";
		descriptor.ignoreLength = false;
		descriptor.ignorePrecision = false;
		descriptor.defaultPrecision = null;
		descriptor.defaultScale = null;
		descriptors.add(descriptor);

		return descriptors;
	}

	/**
	 * After the prefix is stripped, the text is split at the first semicolon. Anything after it is
	 * parsed into the options table, and the part before it is stored under the key file. Example:
	 * jdbc:derby:/db/x;create=true gives file=/db/x plus the parsed create option. A trailing
	 * semicolon with nothing after it yields an empty table.
	 */
	protected Hashtable parseUrl(String url) throws Exception {

		url = stripPrefix(url, urlPrefixes);
		String filePath;
		int idx = url.indexOf(";");

		Hashtable opt = null;
		if (idx != -1) {
			if (idx + 1 < url.length()) {
				opt = PathResolver.parse(url.substring(idx + 1));
			}
			filePath = url.substring(0, idx);
		} else {
			filePath = url;
		}

		if (opt == null) {
			opt = new Hashtable();
		}
		// Put last, so this value replaces any file entry that came from the options text.
		opt.put("file", filePath);

		return opt;
	}

	/**
	 * Builds the column comparer from the driver and the type helper's type list.
	 */
	protected BaseComparer createScanFactory() {
		return new ColumnComparer(this, typeHelper.getTypes());
	}

	/**
	 * Compares a source column with a target column of the same type. It returns 1 when the source
	 * does not fit the target and 0 otherwise; columns of different types always give 0.
	 */
	class ColumnComparer extends BaseComparer {

		public ColumnComparer(BaseDriver driver, ComparerConfig factory) {
			super(driver, factory, 1);
		}

		protected int compare(FieldDefinition source, FieldDefinition target, int multiplier) {
			int type = source.getType();
			if (type == target.getType()) 
				switch (type) {
					case java.sql.Types.CHAR: 
					case java.sql.Types.VARCHAR: {
							// A source size of -1 always fits. Otherwise it is compared with the
							// target size divided by multiplier, using integer division. Example:
							// target 100 with multiplier 2 allows 50; a source of 51 returns 1.
							if (source.getSize() == -1 || source.getSize() <= (target.getSize() / multiplier))
								break;
							return 1;
						}

					case java.sql.Types.BINARY: 
					case java.sql.Types.LONGVARBINARY:
					case java.sql.Types.VARBINARY: {
							// Binary types compare getLength rather than getSize, with no
							// multiplier applied.
							if (source.getLength() <= target.getLength())
								break;
							return 1;
						}
					default: 
						break;
				}
			return 0;
		}
	}

	/**
	 * Rewrites INDEXOF calls into Derby's LOCATE with the first two arguments swapped, minus 1.
	 * Derby's LOCATE is 1-based and returns 0 when there is no match, so subtracting 1 gives a
	 * 0-based index, with -1 for a missing value. It also turns row ranges into filter clauses.
	 */
	class DerbyRewriter extends BaseRewriter {

		public DerbyRewriter(BaseDriver provider, boolean removeOrderBy, boolean removeBraces) {
			super(provider, removeOrderBy, removeBraces);
		}

		protected ChildNode rewriteChild(ChildNode node) throws Exception {
			if (node instanceof FunctionDef) {
				FunctionDef func = (FunctionDef)node;
				if (StringUtils2.equalsIgnoreCase(func.getName(), "INDEXOF")) {
					CloneableList<ChildNode> items = func.getArgs();
					// swap the first two arguments for LOCATE
					items.set(0, items.set(1, items.get(0)));
					FunctionDef locate = new FunctionDef(func.getLocation(), null, "LOCATE", func.getFlags(), items);
					return new BinaryExpression(ExprOperator.MINUS, locate, new RangeValue(ValueType.NUMBER, "1"));
				}
			}
			return super.rewriteChild(node);
		}

		/**
		 * Same rewrite as rewriteChild, but the result is wrapped in ExpressionItem so the call's
		 * alias is kept in the select list.
		 */
		protected LeafNode rewriteLeaf(LeafNode node) throws Exception {
			if (node instanceof FunctionDef) {
				FunctionDef func = (FunctionDef)node;
				if (StringUtils2.equalsIgnoreCase(func.getName(), "INDEXOF")) {
					CloneableList<ChildNode> items = func.getArgs();
					items.set(0, items.set(1, items.get(0)));
					FunctionDef locate = new FunctionDef(func.getLocation(), null, "LOCATE", func.getFlags(), items);
					return new ExpressionItem(new BinaryExpression(ExprOperator.MINUS, locate, new RangeValue(ValueType.NUMBER, "1")), func.getAlias());
				}
			}
			return super.rewriteLeaf(node);
		}

		protected boolean rewriteFilter(TreeNode node) throws Exception {
			// A RowFilter with either bound set is rebuilt as a FilterBuilder; a missing lower
			// bound becomes the number 0. Returning true marks the node as handled, and any other
			// node goes to the base rewriter.
			if (node instanceof RowFilter) {
				RowFilter scope = (RowFilter) node;
				if (scope.getUpper() != null || scope.getLower() != null) {

					FilterBuilder clause;
					if (scope.getLower() == null) {
						clause = new FilterBuilder(new RangeValue(ValueType.NUMBER, "0"), false);
					} else {
						clause = new FilterBuilder(scope.getLower(), false);
					}

					// add the upper bound
					clause.addCondition(scope.getUpper(), false, false);

					// replace the scope's filter
					scope.setFilter(clause);

					return true;
				}
			}
			return super.rewriteFilter(node);
		}

	}

	/**
	 * Runs DROP TABLE on the qualified name. Any failure, such as a table that does not exist, is
	 * swallowed so that createTableAs can carry on.
	 */
	private void dropTable(ScopeNode tn) throws Exception {
		String sql = StringUtils2.format("DROP TABLE {0}", new String[] {qualifiedName(tn)});
		try {
			ExecuteRequest exec = new ExecuteRequest(Statement2.fromSql(sql), 1);
			runStatement(exec, new PlanOptions(), 0);
		} catch (Exception ex) {
			// ignore
		}
	}

	/**
	 * An empty url gives false. Otherwise any case-insensitive occurrence of derby matches, e.g.
	 * JDBC:DERBY:/x.
	 */
	public static boolean isDerbyUrl(String url) {

		if (!StringUtils2.isEmpty(url)) {
			return (StringUtils2.containsIgnoreCase(url, "derby") || StringUtils2.containsIgnoreCase(url, "org.apache.derby.jdbc.EmbeddedDriver"));
		}
		return false;
	}

}
