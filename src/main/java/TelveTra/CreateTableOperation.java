package TelveTra;

import java.io.File;

/**
 * parquetadoCreateTable: CREATE TABLE makes the table's file, "<table>.parquet" with the declared
 * columns and no rows, in the local folder the URI names (the folder of the file it names).
 */
public class CreateTableOperation implements Operation
{
	@Override
	public void execute(InputConfig config) throws ProcessingException
	{
		ConnectionHolder connection = (ConnectionHolder) config.getAttribute("connection");
		Statement2 query = (Statement2) config.getAttribute("query");
		if (query == null || !(query.getNode() instanceof CreateTableStatement))
			throw ErrorMessages3.error("A CREATE TABLE statement is required to create a table.");
		CreateTableStatement create = (CreateTableStatement) query.getNode();
		String uri = UriUtils.getUri(connection, config.getRecord());
		if (StringUtils2.isBlank(uri))
			throw ErrorMessages3.error("URI connection property cannot be empty.");
		if (UriResolver.needsDownload(uri))
			throw ErrorMessages3.error("CREATE TABLE writes to a local folder; the URI '{0}' is not one.", new Object[] { uri });
		File folder = new File(UriUtils.normalizePath(uri));
		if (!folder.isDirectory())
			folder = folder.getAbsoluteFile().getParentFile();
		String table = create.getTable().getName();
		File target = new File(folder, table + ".parquet");
		if (target.exists())
		{
			if (create.isIfNotExists())
				return;
			throw ErrorMessages3.error("Directory specified in URI already contains parquet file with file name: '{0}'.", new Object[] { table });
		}
		CloneableList<CreateTableStatement.Column> declared = create.getColumnDefinitions();
		ColumnInfo2[] columns = new ColumnInfo2[declared.size()];
		for (int i = 0; i < columns.length; i++)
		{
			CreateTableStatement.Column column = declared.get(i);
			int type = ArrayUtils.sqlTypeOf(column.typeName);
			if (type == -99)
				throw ErrorMessages3.error("The type '{0}' of column '{1}' is not supported.", new Object[] { column.typeName, column.name });
			columns[i] = new ColumnInfo2(column.name, type, column.size);
		}
		try
		{
			CompressedWriter writer = new CompressedWriter(target.getPath(), new ParquetRowWriter(ArrayUtils.buildMessageSchema(columns)),
				CodecSpec.fromName(connection.getProperty("Compression")), 134217728, 1024 * 1024, connection.getBoolean("EnableDictionary", true), false);
			writer.close();
		}
		catch (ProcessingException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new EvaluationException(e);
		}
		connection.log("Created new parquet file:" + target.getPath(), 2);
	}
}
