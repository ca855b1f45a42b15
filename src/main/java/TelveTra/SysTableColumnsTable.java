/*
 * Serves the sys_tablecolumns metadata table. defineColumns lays out 21 fixed columns plus any
 * customized ones. getRows asks the connection for the columns of every catalog/schema/table path
 * built from the filters and turns each column into a row sized to that columns array. Rows can be
 * narrowed to pseudo columns or to key columns; otherwise a pseudo column appears only when the
 * PseudoColumns property lists it. Ordinals either come from the metadata or are numbered per
 * table.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class SysTableColumnsTable extends TableBase
{

	public SysTableColumnsTable() throws Exception {
		super("sys_tablecolumns");
	}


	@Override
	public void defineColumns() throws Exception {
        // The fixed columns fill slots 0 to 20, and the columns from
        // Expression.CustomizedSysTableColumns follow them in the same array.
        columnCount = 21;
        customColumns = getCustomizedColumns(Expression.CustomizedSysTableColumns);
		columns = new ColumnInfo2[columnCount + customColumns.length];
        columns[0] = stringColumn(0, "CatalogName", 255);
        columns[1] = stringColumn(1, "SchemaName", 255);
        columns[2] = stringColumn(2, "TableName", 512);
        columns[3] = stringColumn(3, "ColumnName", 512);
        columns[4] = intColumn(4, "DataType");
        columns[5] = stringColumn(5, "DataTypeName", 32);
        columns[6] = intColumn(6, "Length");
        columns[7] = intColumn(7, "DisplaySize");
        columns[8] = intColumn(8, "NumericScale");
        columns[9] = boolColumn(9, "IsNullable");
        columns[10] = stringColumn(10, "Description", 1024);
        columns[11] = intColumn(11, "Ordinal");
        columns[12] = boolColumn(12, "IsAutoIncrement");
        columns[13] = boolColumn(13, "IsGeneratedColumn");
        columns[14] = boolColumn(14, "IsReadOnly");
        columns[15] = boolColumn(15, "IsKey");
        columns[16] = intColumn(16, "NumericPrecision");
        columns[17] = boolColumn(17, "IsHidden");
        columns[18] = boolColumn(18, "IsArray");
        columns[19] = flagColumn(19, "IsPseudoColumn", true);
        columns[20] = flagColumn(20, "IsOdbcTypeCode", true);
        super.defineColumns();
	}
	
	
	@Override
	public List<Record> getRows(PlanContext context, RowFilter where,
			PlanOptions options) throws Exception
	{
		// Get connection
		ConnectionContext ctx = (ConnectionContext)context;
		// The context is expected to be a ConnectionContext holding a ConnectionHolder, or the
		// casts fail.
		ConnectionHolder connection = (ConnectionHolder)ctx.getConnection();
		
		// Check if we're expected to support Columns row filter properties
		boolean bColumnMode = PathResolver.isFilterSupported(connection, "Columns");
		
		// Get table_catlog, table_schema, table_name
		String[] catalog;
		// When the connection supports the Columns filter, catalog, schema and table each hold one
		// filter value; otherwise each may hold several values. buildPaths turns the three arrays
		// into the paths queried below.
		if (bColumnMode)
			catalog = new String[]{getFilterValue(where, "CatalogName", options)};
		else
			catalog = getFilterValues(where, "CatalogName", options);
		
		String[] schema;
		if (bColumnMode)
			schema = new String[]{getFilterValue(where, "SchemaName", options)};
		else
			schema = getFilterValues(where, "SchemaName", options);
		
		String[] table;
		if (bColumnMode)
			table = new String[]{getFilterValue(where, "TableName", options)};
		else
			table = getFilterValues(where, "TableName", options);
		
		
		// Get column_name
		String columnName = getFilterValue(where, "ColumnName",
				options);

        // Get pseudo column filter
        String pseudoCol = getFilterValue(where,
                "IsPseudoColumn", options);
        // Each flag filter here is read with false as the fallback passed to
        // StringUtils2.toBoolean.
        boolean bPseudo = (StringUtils2.toBoolean(pseudoCol, false));
        
        String isKey = getFilterValue(where, "IsKey", options);
        boolean bKey = StringUtils2.toBoolean(isKey, false);

        String enableOdbcCodes = getFilterValue(where, "IsOdbcTypeCode", options);
        boolean bOdbcCodes = StringUtils2.toBoolean(enableOdbcCodes, false);

		// Get all the columns that match the filters
		ColumnQueryOptions columnOptions = new ColumnQueryOptions();
        // Synonyms are left out, while hidden and non-searchable columns are included. The
        // API-call column is added only when the ShowAPICallColumn property is true.
        columnOptions.includeTableColumns = true;
        columnOptions.includeSynonyms = false;
        columnOptions.includeNonSearchable = true;
        columnOptions.includeHidden = true;
        if (connection.getBooleanProperty("ShowAPICallColumn", false))
        {
        	columnOptions.showApiCall = true;
        }
		
		// NaturalColumnOrdinal defaults to true, which keeps the metadata ordinal; false switches
		// to per-table counting in the row loop.
		boolean bNaturalOrdinal = connection.getBooleanProperty("NaturalColumnOrdinal", true);

		ArrayList columnInfo = new ArrayList();
		List paths = buildPaths(catalog, schema, table);
		for (int i=0; i < paths.size(); i++)
		{
			String[] path = (String[])paths.get(i);
			try
			{
				columnInfo.addAll(connection.getColumns(path[0], path[1], path[2],
						columnName, columnOptions));
			} catch (Exception e) {
				// A failing path is skipped unless shouldRethrow says otherwise, so the remaining
				// paths still contribute columns.
				if (shouldRethrow(context, e))
					throw e;
			}
		}
		
		
		// Nothing found
		if (columnInfo.size() == 0)
			return new ArrayList<Record>();

		// Obtain the list of pseudo column names
        String strPseudoCols = connection.getProperty("PseudoColumns");
        // The cache of parsed pseudo-column lists exists only when PseudoColumns is set. While it
        // is null, pseudo columns are dropped unless the IsPseudoColumn filter asked for them.
        Hashtable pseudoColsTable = null;
        if (!StringUtils2.isNullOrEmpty(strPseudoCols))
        {
        	pseudoColsTable = new Hashtable();
        }

        // Prepare ordinal map when Hash is set as ordinal
        Hashtable ordinalTable = null;
        if (!bNaturalOrdinal)
        {
        	ordinalTable = new Hashtable();
        }

		List rows = new ArrayList();
        SqlTypeInfo mr = connection.getTypeMetrics();
		for (int i=0; i < columnInfo.size(); i++)
		{
	    	ColumnMetadata ci = (ColumnMetadata)columnInfo.get(i);

	    	// Check if we need to skip this record at all
	    	String tableName = ci.getTableName();
	    	String column = ci.getColumnName();
	    	
	    	// Exclude Pseudo columns upon demand
	    	boolean bRowPseudo = StringUtils2.toBoolean(ci.getAttribute("IsPseudoColumn"), false);
	    	// With the pseudo filter on, only pseudo columns pass. With it off, a pseudo column
	    	// passes only if PseudoColumns lists it for its table, and each table's list is parsed
	    	// once and then cached.
	    	if (bPseudo)
	    	{
	    		if (!bRowPseudo)
	    			continue;
	    	}
	    	else if (bRowPseudo)
	    	{
	    		if (pseudoColsTable == null)
	    			continue;
	    		// Check if we are expected to show this PseudoColumn
	    		List pseudoCols;
	    		if (pseudoColsTable.containsKey(tableName))
	    		{
	    			pseudoCols = (List)pseudoColsTable.get(tableName);
	    		}
	    		else
	    		{
	    			pseudoCols = PseudoColumnHelper.parse(strPseudoCols, tableName);
	    			pseudoColsTable.put(tableName, pseudoCols);
	    		}
	    		if (!(PseudoColumnHelper.contains(pseudoCols, column)))
	    		{
	    			// Skip this column
	    			continue;
	    		}
	    	}
	    	
	    	// A column counts as a key if it is a key itself or has a non-empty key reference.
	    	// This wider test drives the IsKey filter and the display size, while the IsKey output
	    	// value uses isKey alone.
	    	boolean bKeyColumn =  ci.isKey() || !(StringUtils2.isNullOrEmpty(ci.getKeyReference()));
	    	// When filtering on keys, only key columns are listed
	    	if (bKey && !bKeyColumn)
	    		continue;
	    		
	    	int type = ci.getDataType();
	    	String typeName = TypeNameResolver.resolve(ci, connection.getTypeOptions());
	    	int length = ci.getLength();
	    	int scale = ci.getScale();

	    	boolean isArray = StringUtils2.toBoolean(ci.getAttribute("IsArray"), false);
	    	
			// setSize fills every slot with null, so any value not set below stays null.
			Vector row = new Vector(columns.length);
			row.setSize(columns.length);
			row.set(0, ci.getCatalogName());
			row.set(1, ci.getSchemaName());
			row.set(2, ci.getTableName());
			row.set(3, ci.getColumnName());
			// DataType holds the ODBC mapping of the type only when the IsOdbcTypeCode filter is
			// true.
			row.set(4, intToString(bOdbcCodes == true?toOdbcType(type):type));
			row.set(5, typeName);
			// A negative length leaves both Length and DisplaySize null. DisplaySize comes from
			// the type metrics and also depends on whether the column is a key.
			if (length > -1)
			{
				row.set(6, intToString(length));
				row.set(7, intToString(mr.getColumnSize(type, length, bKeyColumn)));
			}
			if (scale > -1)
			{
				row.set(8, intToString(scale));
			}
			row.set(9, ci.isNullable() ? "true" : "false");
			row.set(10, ci.getDescription());
			
			int ord;
	    	if (bNaturalOrdinal)
	    		ord = ci.getOrdinal();
	    	else
	    	{	    		
	    		// Ordinals count from 0 for each catalog-schema-table key in the order the columns
	    		// arrive: the first column of a table gets 0, the next gets 1, and so on. The map
	    		// always holds the last ordinal handed out.
	    		String posKey = NameUtil.qualify(ci.getCatalogName(), ci.getSchemaName(), ci.getTableName());
	    		if (ordinalTable.containsKey(posKey))
	    		{
	    			ord = ((Integer)ordinalTable.get(posKey)).intValue();
	    			ord++;
	    		}
	    		else
		    		ord = 0;
	    		
	    		// Update position in the table
	    		ordinalTable.put(posKey, (ord));
	    	}
	    	
			row.set(11, intToString(ord));
			row.set(12, ci.isAutoIncrement() ? "true" : "false");
			row.set(13, ci.isGenerated() ? "true" : "false");
			row.set(14, ci.isReadOnly() ? "true" : "false");
			row.set(15, ci.isKey() ? "true" : "false");
			if (ci.getPrecision() > -1)
				row.set(16, intToString(ci.getPrecision()));
			row.set(17, ci.isHidden() ? "true" : "false");
			row.set(18, isArray ? "true" : "false");
			row.set(19, bRowPseudo ? "true" : "false");
			fillCustomColumns(row, ci);
			
            MessageWrapper rd = new MessageWrapper(new DataRow("", 
                     new RowValues(false, rowSchema, row, null)), true);

			rows.add(rd);
				        
	    }
		
    	return rows;

	}

	
    private static String intToString(int value) {
		return String.valueOf(value);
	}

}
