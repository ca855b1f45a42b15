/*
 * Runs a bulk insert by reading every row from a resolver found through the statement's source
 * name and writing them into one parquet file. execute maps the target columns with InsertColumns,
 * then takes the output URI from OutputStreamURI or from the storage path plus a name built by
 * buildFileName. It writes one value list per row and collects a Success record for each.
 * buildFileName applies the InsertMode property: Create refuses a name already present in the
 * target directory, while Batch builds a name from a timestamp and a counter kept per database
 * context in BatchState. The collected messages are always handed to PathResolver.complete, even
 * on failure.
 */
package TelveTra;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class BulkInsertFunction implements Operation {

	// Per-session counter for the batch file names
	static class BatchState implements SessionResource {
		private int _count = 1;

		private BatchState() {

		}

		public int getCount() {
			return _count;
		}

		public void increment() {
			_count++;
		}

		@Override
		public void close() throws Exception {
			// nothing to do
		}

	}

	@Override
	public void execute(InputConfig inputConfig) throws ProcessingException {
		ConnectionHolder ch = (ConnectionHolder) inputConfig.getObject("connection");
		ch.setOption("diskio", "FileWrite");
		Statement2 statement = (Statement2) inputConfig.getObject("query");
		String schema = statement.getSource().getIdentifier().getName();

		String tableName = stripTempSuffix(statement.getTable().getName());

		Vector messages = new Vector();

		try {

			// An empty source name leaves r null and ends with the no-values error.
			ColumnResolverBase r = StringUtils2.isEmpty(schema) ? null
					: ch.getContext().resolve(new ScopeNode(schema));

			if (r == null) {
				throw ErrorMessages3.error("No values to perform the Bulk Insert.");
			}

			InsertColumns h;
			try {
				h = new InsertColumns(r, statement, ch);
			} catch (ProcessingException e) {
				// A failure mentioning "Directory specified in URI" is reported as a missing
				// table; other errors pass through.
				if (StringUtils2.errorMessage(e).contains("Directory specified in URI"))
					throw ErrorMessages3.error("No table found with name: '{0}'! Use CREATE TABLE command to create a table first.", new Object[] {tableName});
				else
					throw e;
			}
			String uriStr = inputConfig.getValue("OutputStreamURI");
			// An explicit OutputStreamURI is used as is; otherwise the storage path, turned into a
			// URI when it has no scheme, is joined with the generated file name.
			if (StringUtils2.isEmpty(uriStr)) {
				String path = StorageConfig.getPath(inputConfig);
				String fileName = buildFileName(inputConfig);
				if (StringUtils2.hasScheme(path))
					uriStr = path + "/" + fileName;
				else
					uriStr = StringUtils2.toUri(path) + "/" + fileName;
			}

			DictionaryPageIndex s = ArrayUtils.buildMessageSchema(h.columns);
			// Dictionary encoding defaults to on; the codec is looked up from the Compression
			// property.
			boolean enableDict = ch.getBoolean("EnableDictionary", true);
			String codecStr = ch.getProperty("Compression");
			CompressedWriter writer = new CompressedWriter(uriStr, new ParquetRowWriter(s), CodecSpec.fromName(codecStr),
					134217728, 1024 * 1024, enableDict,
					false);

			try {

				int rowsAffected = 0;

				while (r.next()) {

					ArrayList records = new ArrayList();

					// Each name i is paired with column i, so values follow the order of the
					// schema built from h.columns.
					for (int i = 0; i < h.names.length; i++) {
						Object obj = null;

						int col = r.findColumn(h.names[i]);

						int type = h.columns[i].getType();

						// binary column types are read in chunks
						if (type == -2 || type == -3 || type == -4) {

							Binary b = new Binary();

							byte[] buf = new byte[1024];

							int read = 0;

							// Reads 1024 bytes at a time until readBytes returns 0 or less,
							// joining the chunks.
							while ((read = r.readBytes(col, buf, 0, buf.length)) > 0) {

								b.append(buf, 0, read);

							}

							obj = b.toBytes();

						} else if (r.hasValue(col))
							obj = r.getValue(col);

						// A non-binary column without a value is stored as null.
						records.add(obj);
					}

					writer.writeRows(records);

					// One Success record per row goes into the messages passed to
					// PathResolver.complete.
					Record record = inputConfig.newRecord();
					record.set("Success", "true");
					messages.add(record);
					rowsAffected++;
				}

				ch.log("Inserted " + rowsAffected + " records into " + tableName + " table",
						2);
				ch.log("Created new parquet file:" + uriStr, 2);

			} finally {
				// The writer is closed even when a row fails.
				writer.close();
			}

		} catch (Exception e) {
			// Every exception, including the ProcessingExceptions raised above, is wrapped in an
			// EvaluationException.
			throw new EvaluationException(e);
		} finally {
			PathResolver.complete(inputConfig, ch.getContext(), messages);
		}

	}

	private static String stripTempSuffix(String tableName) {
		// Each suffix is cut at its last case-insensitive match, #TEMP first: a@b#temp becomes a@b
		// and then a.
		for (String suffix : new String[] {"#TEMP", "@"}) {
			int index = tableName.toUpperCase().lastIndexOf(suffix);
			if (index > -1)
				tableName = tableName.substring(0, index);
		}
		return tableName;
	}
	
	public static String buildFileName(InputConfig ic) throws ProcessingException {
		ConnectionHolder ch = (ConnectionHolder) ic.getObject("connection");
		DatabaseContext db = (DatabaseContext) ch.getDatabase();
		BatchState bs = (BatchState) db.getAttribute("batchInfo");
		if (bs == null) {
			bs = new BatchState();
			db.setAttribute("batchInfo", bs);
		}
		// An empty InsertMode means Create; a value other than Create or Batch leaves the table
		// name unchanged.
		String insertMode = StringUtils2.defaultIfEmpty(ch.getProperty("InsertMode"), "Create");
		Statement2 statement = (Statement2) ic.getObject("query");
		String tableName = stripTempSuffix(statement.getTable().getName());
		if (StringUtils2.equalsIgnoreCase(insertMode, "Create")) {
			Record internalConfig = ic.newRecord();
			StringUtils2.copyProperties(ic.getConfig(), internalConfig, false);
			UriUtils.applyConfig(ic, internalConfig, ch);
			

			 FileConfig fileConfig = new FileConfig(
					ic, internalConfig);
			// Lists only the top level of the target directory and fails if an entry matches the
			// table name ignoring case, with or without extension, so orders.parquet blocks table
			// Orders.
			fileConfig.set("IncludeSubdirectories", "false");
			FileList fileItems = FileStorageProvider.getInstance().open(fileConfig)
					.list(new RemoteFileEntry(fileConfig.getSourceType(), fileConfig.getDirectory()));

			try {
				for (Iterator iterator = fileItems.iterator(); iterator.hasNext();) {
					RemoteFileEntry exists = (RemoteFileEntry) iterator.next();
					if (StringUtils2.equalsIgnoreCase(exists.getName(), tableName)
							|| StringUtils2.equalsIgnoreCase(StringUtils2.stripExtension(exists.getName()), tableName))
						throw ErrorMessages3.error("Directory specified in URI already contains "
								+ "parquet file with file name: '{0}'. Please update value for InsertMode connection property.", new Object[] { tableName});
				}
			} catch (IOException e) {
				throw new EvaluationException(e);
			}
		} else if (StringUtils2.equalsIgnoreCase(insertMode, "Batch")) {
			String token = StringUtils2.defaultIfEmpty(ch.getProperty("PathSeparator"), "_");
			// With the default separator, table Orders on the first batch gives a timestamp
			// followed by _Orders_1; the counter then rises so later names in the context differ.
			tableName = DateValue.now().format("yyyyMMddhhmmssSSS") + token + tableName + token + bs.getCount();
			bs.increment();
		}

		if (StringUtils2.isEmpty(tableName))
			tableName = stripTempSuffix(statement.getTable().getName());

		return tableName + ".parquet";
	}

	@Override
	public String getDescription() {
		return null;
	}
}
