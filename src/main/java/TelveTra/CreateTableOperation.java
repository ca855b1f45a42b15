/*
 * Runs a parsed CREATE TABLE by writing a Parquet file named after the table that holds one schema
 * column per declared column and no rows. It takes the connection and the statement from the
 * config's attributes, then works out the target folder from the URI. Where a file of that name is
 * already in the folder, it does nothing under IF NOT EXISTS and fails otherwise. For a URI that
 * UriResolver reports as needing download, the file is written to a temporary local file,
 * uploaded, and the temporary file is deleted afterwards.
 */
package TelveTra;

import java.io.File;

/**
 * parquetadoCreateTable: CREATE TABLE makes the table's file, "<table>.parquet" with the declared
 * columns and no rows, in the folder the URI names (the folder of the file it names); on a store,
 * through the transport of its scheme.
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
		String table = create.getTable().getName();
		boolean remote = UriResolver.needsDownload(uri);
		String folder;
		if (remote)
		{
			folder = !uri.toLowerCase().endsWith(".parquet") ? uri.replaceAll("/*$", "/") : StringUtils2.getParent(uri);
		}
		else
		{
			File local = new File(UriUtils.normalizePath(uri));
			// A local directory is the folder itself; any other path, such as a file that does not
			// exist yet, gives its absolute parent, and the separator is appended so that folder
			// plus file name forms a path.
			folder = (local.isDirectory() ? local : local.getAbsoluteFile().getParentFile()).getPath() + File.separator;
		}
		// An existing file of the table's name means the table exists.
		if (FileDeleter.list(config, folder, table + ".parquet").length > 0)
		{
			if (create.isIfNotExists())
				return;
			throw ErrorMessages3.error("Directory specified in URI already contains parquet file with file name: '{0}'.", new Object[] { table });
		}
		// a table on a store is written to a local file first, then uploaded
		File target = remote ? new File(StringUtils2.getTempDirectory(), table + ".parquet_" + StringUtils2.uniqueSuffix()) : new File(folder, table + ".parquet");
		CloneableList<CreateTableStatement.Column> declared = create.getColumnDefinitions();
		ColumnInfo2[] columns = new ColumnInfo2[declared.size()];
		for (int i = 0; i < columns.length; i++)
		{
			CreateTableStatement.Column column = declared.get(i);
			int type = ArrayUtils.sqlTypeOf(column.typeName);
			// A type code of -99 is rejected, with the column's name and type name in the error;
			// only the name, type and size are passed on to the file schema.
			if (type == -99)
				throw ErrorMessages3.error("The type '{0}' of column '{1}' is not supported.", new Object[] { column.typeName, column.name });
			columns[i] = new ColumnInfo2(column.name, type, column.size);
		}
		try
		{
			CompressedWriter writer = new CompressedWriter(target.getPath(), new ParquetRowWriter(ArrayUtils.buildMessageSchema(columns)),
				CodecSpec.fromName(connection.getProperty("Compression")), 134217728, 1024 * 1024, connection.getBoolean("EnableDictionary", true), false);
			// Closing the writer straight after opening it produces a file holding only the
			// schema; compression comes from the Compression property, and dictionary encoding is
			// on unless EnableDictionary says otherwise.
			writer.close();
			if (remote)
				FileDeleter.upload(config, folder + table + ".parquet", target);
		}
		catch (ProcessingException e)
		{
			// Rethrown as is so that its message is kept; any other failure is wrapped in
			// EvaluationException.
			throw e;
		}
		catch (Exception e)
		{
			throw new EvaluationException(e);
		}
		finally
		{
			// The temporary copy is removed whether or not the upload succeeded; a local target is
			// kept.
			if (remote)
				target.delete();
		}
		connection.log("Created new parquet file:" + folder + table + ".parquet", 2);
	}
}
