/*
 * Exposes a query's output columns over an inner cursor held in session, with each column either
 * read by position from that cursor or computed by an Expression3 reader through the ValueFetcher.
 * Setters come first, then open() fills in a default fetcher and resolver, runs initColumns to
 * build metadata and readers, and only then initMappings to give each column a ColumnSlot. Cursor
 * moves keep rowIndex in step with the inner cursor.
 */
package TelveTra;

import java.util.HashMap;
import java.util.Map;

class WrapperResultSet extends ResultSetBase implements ResultCursor {
	private TreeNode source;
	private ScopeNode tableRef;
	private CloneableList<LeafNode> columns;
	private ColumnSlot[] columnSlots;
	private Expression3[] columnReaders;
	private ValueFetcher valueFetcher;
	private ExpressionResolver resolver;
	private ColumnMetadataProvider metadataSource;
	private boolean useColumnLabel;

	private int rowIndex;

	public WrapperResultSet(ConnectionHolder queryContext, TreeNode source, RequestOptions options) {
		super(queryContext, options);
		this.source = source;
		if (this.source != null) {
			this.tableRef = this.source.getTableRef();
			this.columns = this.source.getColumns();
		}

		this.useColumnLabel = false;
		// -1 means no row yet; the first successful next() makes it 0.
		this.rowIndex = -1;
	}

	public void setResolver(ExpressionResolver resolver) {
		this.resolver = resolver;
	}

	public void setMetadataSource(ColumnMetadataProvider metadataSource) {
		this.metadataSource = metadataSource;
	}

	public void setValueFetcher(ValueFetcher valueFetcher) {
		this.valueFetcher = valueFetcher;
	}

	/**
	 * Read only by initMappings, so it must be set before open(); when true, plain name columns
	 * are matched by alias instead of name.
	 */
	public void setUseColumnLabel(boolean useColumnLabel) {
		this.useColumnLabel = useColumnLabel;
	}

	public void open() throws Exception {
		if (this.valueFetcher == null) {
			this.valueFetcher = new ValueFetcher(this.context, this.source, this.session.getColumns());
		}

		this.valueFetcher.setResultSet(this);

		if (this.resolver == null) {
			this.resolver = new ExpressionResolver();
		}

		// initColumns must run first: initMappings gives slot -1 to every column that has a
		// reader, so it needs columnReaders filled.
		initColumns(this.columns);

		initMappings();
	}

	@Override
	public int getRow() {
		return this.rowIndex;
	}

	@Override
	public boolean previous() throws Exception {
		if (this.closed) {
			return false;
		}

		try {
			// The fetcher is reset before every move, even one that fails, and rowIndex changes
			// only when the inner cursor reports success.
			this.valueFetcher.reset();

			if (!this.session.previous()) {
				return false;
			}
			this.rowIndex--;
			return true;
		} catch (Exception e) {
			throw new ProcessingException("WrapperResultSet", ExceptionUtil.getMessage(e), e);
		}
	}

	@Override
	public boolean next() throws Exception {
		if (this.closed) {
			return false;
		}

		try {
			this.valueFetcher.reset();

			if (!this.session.next()) {
				return false;
			}
			this.rowIndex++;
			return true;
		} catch (Exception e) {
			throw new ProcessingException("WrapperResultSet", ExceptionUtil.getMessage(e), e);
		}
	}

	@Override
	public boolean absolute(int idx) throws Exception {
		if (this.closed) {
			return false;
		}

		try {
			this.valueFetcher.reset();

			if (!this.session.absolute(idx)) {
				return false;
			}
			this.rowIndex = idx;
			return true;
		} catch (Exception e) {
			throw new ProcessingException("WrapperResultSet", ExceptionUtil.getMessage(e), e);
		}
	}

	@Override
	public void close() throws Exception {
		if (!this.closed) {
			this.tableRef = null;
			this.columns = null;
			this.columnInfos = null;
			this.metaCache = null;

			this.columnSlots = null;
			if (this.valueFetcher != null) {
				this.valueFetcher.reset();
			}
			this.valueFetcher = null;
			this.rowIndex = -1;

			super.close();
		}
	}

	@Override
	public Object getObject(int columnIndex) throws Exception {
		// -99 tells readValue that no type was requested, so it falls back on the column's
		// declared type; -1 is passed as scale.
		return readValue(columnIndex, -99, -1);
	}

	@Override
	public Object getObjectConverted(int columnIndex, int dataType) throws Exception {
		return readValue(columnIndex, dataType, -1);
	}

	private void initColumns(CloneableList<LeafNode> columns) throws Exception {
		int numColumns = columns == null ? 0 : columns.size();
		this.columnInfos = new ColumnInfo2[numColumns];
		this.columnReaders = new Expression3[numColumns];

		for (int i = 0; i < numColumns; i++) {
			LeafNode ci = columns.get(i);
			ScopeNode s = ci.getScope();
			String schema = s == null ? null : s.getName();

			ColumnInfo2 colInfo = null;
			// A function is computed here only when the resolved call yields no FunctionImpl or a
			// non-native one; a native function keeps a null reader and is looked up like a stored
			// column.
			if (ci instanceof FunctionDef) {
				Expression3 reader = this.resolver.resolve(ci);
				FunctionImpl func = null;
				if (reader instanceof FunctionCall) {
					func = ((FunctionCall) reader).finish(this.valueFetcher);
				}

				if (func == null || !func.isNative()) {
					colInfo = createReaderColumn(i, schema, ci, reader);
					this.columnReaders[i] = reader;
				}
			} else if (!(ci instanceof NameItem)) {
				this.columnReaders[i] = this.resolver.resolve(ci);
				if (this.columnReaders[i] != null) {
					colInfo = createReaderColumn(i, schema, ci, this.columnReaders[i]);
				}
			}

			if (colInfo == null) {
				colInfo = createColumn(i, schema, ci);
			}
			if (colInfo == null) {
				throw ErrorMessages2.create("Formula", "Unable to find the '{0}' column in the ResultSet.", ci.getName());
			}

			this.columnInfos[i] = colInfo;
		}
	}

	private Object readValue(int ordinal, int dbType, int scale) throws Exception {
		if (this.session == null) {
			return null;
		}

		ColumnSlot slot = this.columnSlots[ordinal];
		int parameterIndex = slot.index;
		// A slot index of 0 or more reads straight from the inner cursor; -1 means the column is
		// computed by its reader.
		if (parameterIndex > -1) {
			try {
				// With no requested type, the value is converted to the column's declared type
				// when column info exists, and otherwise returned as the cursor gives it.
				if (dbType == -99) {
					ColumnInfo2 colInfo = this.columnInfos[ordinal];
					if (colInfo != null) {
						int type = colInfo.getDataType();
						return this.session.getObjectConverted(parameterIndex, type);
					} else {
						return this.session.getObject(parameterIndex);
					}
				} else {
					return this.session.getObjectConverted(parameterIndex, dbType);
				}
			} catch (Exception e) {
				throw new ProcessingException("WrapperResultSet", ExceptionUtil.getMessage(e), e);
			}
		} else {
			Expression3 reader = this.columnReaders[ordinal];

			Object result;
			try {
				result = reader.handle(this.valueFetcher, this.session);
			} catch (Exception e) {
				if (logger != null) {
					this.logger.log(0, LogLevels.ERROR, e);
				}
				throw new ProcessingException("WrapperResultSet", ExceptionUtil.getMessage(e), e);
			}

			// A computed value is returned as evaluated when no type was requested or when the
			// reader's prepared type already equals the requested one, so conversion runs only on
			// a real mismatch.
			if (dbType == -99) {
				return result;
			}

			ResultValue evr;
			try {
				evr = reader.prepare(this.valueFetcher);
			} catch (Exception e) {
				if (logger != null) {
					this.logger.log(0, LogLevels.ERROR, e);
				}
				throw new ProcessingException("WrapperResultSet", ExceptionUtil.getMessage(e), e);
			}

			if (dbType == evr.dataType) {
				return result;
			}

			try {
				return valueFetcher.getConverter().convert(result, dbType, scale, null);
			} catch (Exception e) {
				// For types that ignoresConversionErrors accepts, a failure is logged and gives
				// null; otherwise reportErrors chooses between a message naming the column and
				// both types, or rethrowing the original exception.
				if (ignoresConversionErrors(dbType)) {
					if (this.logger != null) {
						this.logger.log(0, LogLevels.ERROR, e);
					}
					return null;
				} else {
					if (this.reportErrors) {
						StringBuilder sb = new StringBuilder();
						sb.append(
								"Error obtaining value for column '" + this.columnInfos[ordinal].getName() + "'. ");
						sb.append("Failed to convert "
								+ " to datatype: '" + SqlTypes.nameOf(dbType)
								+ "'. The original datatype of the column is: '"
								+ SqlTypes.nameOf(evr.dataType)
								+ "'.");
						throw new ProcessingException("", sb.toString());
					} else {
						throw e;
					}
				}
			}
		}
	}

	private void initMappings() throws Exception {
		// For joins, map keys and lookups carry a lowercase table prefix such as a.id, so
		// same-named columns from different tables stay apart.
		boolean appendSchema = this.source != null && this.source.isJoin();

		Map<String, Integer> columnMappings = null;
		if (this.session != null) {
			try {
				ColumnInfo2[] cols = this.session.getColumns();
				if (cols != null && cols.length > 0) {
					columnMappings = new HashMap<String, Integer>();
					int index = 0;
					// Keys use the lowercase label, or the name when the label is null, and on
					// duplicates the first index wins. Example: in a join, ID under alias a and ID
					// under alias b give a.id at 0 and b.id at 1.
					for (ColumnInfo2 cd : cols) {
						String name = cd.getLabel();
						if (name != null) {
							name = name.toLowerCase();
						} else {
							name = cd.getName().toLowerCase();
						}
						if (appendSchema) {
							String schema = cd.getTableAlias();
							// A column without its own table alias takes the main table
							// reference's name; if that is missing too, the key stays unprefixed.
							if (StringUtils2.isNullOrEmpty(schema)) {
								ScopeNode tableRef = this.tableRef;
								schema = tableRef == null ? null : tableRef.getName();
							}

							String key;
							if (StringUtils2.isNullOrEmpty(schema)) {
								key = name;
							} else {
								key = schema.toLowerCase() + "." + name;
							}

							if (!columnMappings.containsKey(key)) {
								columnMappings.put(key, index);
							}
						} else {
							if (!columnMappings.containsKey(name)) {
								columnMappings.put(name, index);
							}
						}

						index++;
					}
				}
			} catch (Exception e) {
				throw new ProcessingException("WrapperResultSet", ExceptionUtil.getMessage(e), e);
			}
		}

		ScopeNode ref = this.tableRef;
		int numColumns = this.columns == null ? 0 : this.columns.size();
		this.columnSlots = new ColumnSlot[numColumns];
		for (int i = 0; i < numColumns; i++) {
			LeafNode ci = this.columns.get(i);
			String name = ci.getName();

			if (this.columnReaders[i] != null) {
				this.columnSlots[i] = new ColumnSlot(-1, name);
			} else {
				Object slotObject = null;

				// When the inner cursor reports no columns the map stays null and every
				// non-computed column ends with slot -1.
				if (columnMappings != null) {
					if (ci instanceof NameItem) {
						String key = this.useColumnLabel ? ci.getAlias() : ci.getName();

						if (appendSchema) {
							ScopeNode r = ci.getScope();
							if (r == null) {
								r = ref;
							}
							if (r != null) {
								String schema = r.getName();
								if (!StringUtils2.isNullOrEmpty(schema)) {
									key = schema.toLowerCase() + "."
											+ key;
								}
							}
						}

						if (key != null) {
							slotObject = columnMappings.get(key.toLowerCase());
						}
					} else if (ci instanceof FunctionDef) {
						String key = ci.getAlias();
						// Function columns are looked up by alias, prefixed only with the main
						// table reference's name and never with the item's own scope.
						if (appendSchema && ref != null) {
							String schema = ref.getName();
							if (!StringUtils2.isNullOrEmpty(schema)) {
								key = schema.toLowerCase() + "." + key;
							}
						}
						slotObject = columnMappings.get(key.toLowerCase());
					} else {
						ScopeNode r = ci.getScope();
						if (r == null) {
							r = ref;
						}

						String key = ci.getAlias();

						// Without an alias, the key is the label that metadataSource finds for
						// this item in its scope.
						if (key == null) {
							ColumnInfo2 cd = this.metadataSource.findColumn(r, ci);
							key = cd.getLabel();
						}

						if (appendSchema) {
							String schema = r.getName();
							if (!StringUtils2.isNullOrEmpty(schema)) {
								key = schema.toLowerCase() + "." + key;
							}
						}

						slotObject = columnMappings.get(key.toLowerCase());
					}
				}

				int paramIndex;
				if (slotObject == null) {
					paramIndex = -1;
				} else {
					paramIndex = (Integer) slotObject;
				}

				this.columnSlots[i] = new ColumnSlot(paramIndex, name);
			}
		}
	}

	private ColumnInfo2 createReaderColumn(int index, String schema, LeafNode nameItem,
			Expression3 reader)
			throws Exception {
		// Type, size, precision and scale come from preparing the reader, and name and label are
		// both the item's alias. By the argument order used in createColumn, the column is marked
		// read-only and searchable, and not a key or auto-increment.
		ResultValue evr = reader.prepare(this.valueFetcher);
		int dbType = evr.dataType;
		return new BasicColumnInfo(index,
				"",
				"",
				null,
				null,
				nameItem.getAlias(),
				nameItem.getAlias(),
				dbType,
				0,
				evr.columnSize,
				evr.precision,
				evr.scale,
				false,
				false, false, true, true, false, false, null, null, null);
	}

	private ColumnInfo2 createColumn(int index, String schema, LeafNode ci) throws Exception {
		// Looks the item up without a scope first and falls back to the main table reference.
		ColumnInfo2 cd = this.metadataSource.findColumn(null, ci);
		if (cd == null) {
			cd = this.metadataSource.findColumn(this.tableRef, ci);
		}

		// Plain name items keep their own name and other items are named by alias; only when both
		// are null do name and label come from the found metadata.
		String name = ci instanceof NameItem ? ci.getName() : ci.getAlias();
		String label = ci.getAlias();

		if (name == null && label == null) {
			name = cd.getName();
			label = cd.getLabel();
		}

		if (cd != null) {
			// In a join the column is forced read-only, with key and auto-increment false;
			// otherwise every flag is copied from the found metadata.
			if (this.source.isJoin()) {
				return new BasicColumnInfo(index,
						cd.getCatalog(), cd.getSchema(), cd.getTable(), schema, name,
						label, cd.getDataType(), cd.getNullability(), cd.getColumnSize(), cd.getPrecision(), cd.getScale(),
						cd.isCaseSensitive(), cd.isCurrency(), cd.isSigned(), true, cd.isSearchable(), false, false,
						cd.getDefaultValue(), cd.getDescription(),
						ColumnListUtil.toNameValueList(cd));
			} else {
				return new BasicColumnInfo(index,
						cd.getCatalog(), cd.getSchema(), cd.getTable(), schema, name,
						label, cd.getDataType(), cd.getNullability(), cd.getColumnSize(), cd.getPrecision(), cd.getScale(),
						cd.isCaseSensitive(), cd.isCurrency(), cd.isSigned(), cd.isReadOnly(), cd.isSearchable(),
						cd.isKey(), cd.isAutoIncrement(), cd.getDefaultValue(),
						cd.getDescription(), ColumnListUtil.toNameValueList(cd));
			}
		}

		return null;
	}

	// Position of a column in the wrapped result set, or -1 when it is computed here.
	class ColumnSlot {
		public final int index;
		public final String name;

		public ColumnSlot(int index, String name) {
			this.index = index;
			this.name = name;
		}
	}

}
