package TelveTra;

import java.util.Vector;

/**
 * coreListIndexes (SYS_INDEXES): lists the key columns of a table as its primary index. The
 * columns come from parquetadoListColumns; each column marked IsKey gives one row.
 */
class ListIndexesProcedure implements Operation
{
	@Override
	public void execute(InputConfig config) throws ProcessingException
	{
		TelveTra.Record input = new TelveTra.Record();
		String table = config.getInput("TableName");
		if (table != null)
			input.set("TableName", table);
		Vector<TelveTra.Record> columns = config.call("parquetadoListColumns", input);
		for (int i = 0; i < columns.size(); i++)
		{
			TelveTra.Record c = columns.get(i);
			// Only key columns give rows; a table without keys gives no rows at all.
			if (!StringUtils2.isTrue(c.get("IsKey")))
				continue;
			config.newRow();
			// All key columns of a table share one index name, e.g. PK_Orders for table Orders, so
			// a compound key lists as one index.
			config.setValue("IndexName", "PK_" + c.get("TableName"));
			config.setValue("ColumnName", c.get("ColumnName"));
			config.setValue("CatalogName", c.get("BaseCatalogName"));
			config.setValue("SchemaName", c.get("BaseSchemaName"));
			config.setValue("TableName", c.get("TableName"));
			config.setValue("IsUnique", "true");
			config.setValue("IsPrimary", "true");
			config.setValue("Type", c.get("DataTypeName"));
			// Every row is ascending, unique and primary; nothing here reads these from the
			// column.
			config.setValue("SortOrder", "A");
			config.commit();
		}
	}
}
