/*
 * Streams rows from a set of remote files to the output, one page per call. The first call lists
 * and downloads the files, stores table metadata, and keeps an AggregateState and the
 * DownloadManager in the StateStore so later calls resume where the last one stopped. Each call
 * pushes at most PageSize rows and asks the page provider for another call while rows or files
 * remain, and read or download failures go to a temporary ErrorInfo table.
 */
package TelveTra;

import java.util.ArrayList;

public class AggregateFileReader implements Operation {
	private ConnectionHolder connection;
	private InputConfig context;
	private Record callProperties;
	private StateStore stateStore;
	private int pageSize;
	private DownloadManager downloadManager;
	
	/**
	 * Progress kept between calls: fileIndex indexes the DownloadManager results, currentReader is
	 * the reader for that file, and rowCount counts rows pushed across all files so far, checked
	 * against rowLimit.
	 */
	static class AggregateState implements Disposable {

		public int rowCount = 0;
		public RowReader currentReader;
		public int fileIndex = 0;
		public final int fileCount;
		public final int rowLimit;

		public AggregateState(int fileCount, int rowLimit) {
			this.fileCount = fileCount;
			this.rowLimit = rowLimit;
		}

		@Override
		public void dispose() throws Exception {
			this.currentReader.close();
		}
	}

	@Override
	public void execute(InputConfig inputContext) throws ProcessingException {

		this.context = inputContext;
		this.connection = (ConnectionHolder) this.context.get("connection");
		this.stateStore = (StateStore) this.context.get("statestore");
		this.pageSize = connection.getIntProperty("PageSize", 5000);

		this.callProperties = inputContext.createRecord();
		StringUtils2.copyProperties(this.context.getInputProperties(), this.callProperties, false);

		// A null state means this is the first call for the query, so the setup below runs once.
		AggregateState state = (AggregateState) stateStore.get("AggregateIterator");
		this.downloadManager = (DownloadManager) stateStore.get("DownloadManager");
		
		try {
			if (state == null) {
				this.dropErrorInfo();

				ArrayList<RemoteFileEntry> files = this.listFiles();

				if (files.size() == 0) {
					return;
				}
				
				this.loadMetadata(this.context);

				Statement2 query = (Statement2) this.context.get("query");
				// Integer.MAX_VALUE stands for no limit when the query has no LIMIT; with LIMIT
				// 100, at most 100 rows are pushed over all files and calls.
				int rowLimit = Integer.MAX_VALUE;
				if (query.getQueryInfo().getLimit() != null) {
					rowLimit = query.getQueryInfo().getLimitValue();
				}
				
				state = new AggregateState(files.size(), rowLimit);

				this.downloadManager = new DownloadManager(this.context); // Use one download manager for all the calls.
				this.downloadManager.download(files);
				this.stateStore.put("DownloadManager", this.downloadManager);
				
				// fileIndex is still 0 here, so this opens the first file; if its download failed,
				// currentReader stays null and the loop below moves on.
				openNextFile(state);

				stateStore.put("AggregateIterator", state);
			}

			// The current file.
			RowReader fileReader = state.currentReader;

			// Check that the current file has more rows, if not, close it so
			// freeing resources and open the next one.
			while ((fileReader == null || !fileReader.hasNext()) && state.fileIndex < state.fileCount) {
				// Stops once a reader with rows is found or fileIndex reaches fileCount; with 3
				// files and file 0 exhausted, file 1 is opened.
				state.fileIndex++;
				if (state.fileIndex < state.fileCount) {
					fileReader = openNextFile(state);
				}
			}

			// No more rows in files and no more files to process.
			// Close all resources.
			if (state.fileIndex >= state.fileCount && (fileReader == null || !fileReader.hasNext())) {
				this.closeQuietly(fileReader);
				this.downloadManager.close();
				return;
			}

			int processedRows = 0;
			boolean paged = false;
			while (fileReader.hasNext() && processedRows < this.pageSize && state.rowCount < state.rowLimit) {
				
				Record currentParquetRow = null;
				try {
					currentParquetRow = fileReader.next();
				} catch (Exception e) {
					// A read failure ends this call: it is logged, the reader closed, the local
					// path recorded in ErrorInfo, and a page requested only if later files remain.
					this.connection.log(StringUtils2.errorMessage(e), 0, "META", "EXEC");
					this.closeQuietly(fileReader);
					if (state.fileIndex < state.fileCount) {
						this.logError(this.downloadManager.get(state.fileIndex).getLocalPath(), StringUtils2.errorMessage(e));
					}
					// No paging if the error occurred for the final file.
					if (this.hasMoreFiles(state)) {
						this.reportProgress(this.context);
					}
					return;
				}
				
				// Push the data to the context
				Record outputRow = this.context.addOutputRecord();
				outputRow.setIncluded(true);
				outputRow.setColumns(currentParquetRow.getColumns());
				outputRow.setValues(currentParquetRow.getValues());

				this.context.pushRecord();

				state.rowCount++;
				processedRows++;

				// The loop stops at pageSize, so this holds only on the row that fills the page;
				// with 5000, the 5000th row requests the next call.
				if (processedRows % this.pageSize == 0) {
					paged = true;
					this.reportProgress(this.context);
				}

			}

			// The file ran out or the row limit was hit before the page filled, so the reader is
			// closed and either the next file gets a new page or the downloads are closed.
			if (!paged) {
				this.closeQuietly(fileReader);
				if (this.hasMoreFiles(state)) {
					this.reportProgress(this.context); 
				} else {
					try {
						this.downloadManager.close();
					} catch (Exception e) {
						throw new EvaluationException(e);
					} finally {
						for (int i = state.rowCount; i < this.downloadManager.size(); i++) {
							String path = this.downloadManager.get(i).getLocalPath();
							if (!StringUtils2.isNullOrEmpty(path)) {
								RemoteFileLoader.clearCachedFile(this.connection, path, "AggregateFiles");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new EvaluationException(e);
		}

	}

	/**
	 * Closes the previous reader, then opens the download at state.fileIndex; a failed download is
	 * logged to ErrorInfo by URI and the previous reader is returned without opening anything.
	 */
	private RowReader openNextFile(AggregateState state) throws ProcessingException {
		if (state.currentReader != null) {
			this.closeQuietly(state.currentReader);
		}
		
		DownloadResult downloadResult = this.downloadManager.get(state.fileIndex);
		if (downloadResult.getError() != null) {
			this.logError(downloadResult.getUri(), StringUtils2.errorMessage(downloadResult.getError()));
			return state.currentReader;
		}

		callProperties.set("URI", downloadResult.getLocalPath());
		
		callProperties.set("CallingMethod", "AggregateFiles");

		state.currentReader = context.openReader(new PageProcessor(), callProperties);
		// Fetch size is ten pages, e.g. 50000 with the default PageSize.
		state.currentReader.setFetchSize(this.pageSize * 10);
		state.currentReader.setStartRow(1);
		state.currentReader.setMaxRows(Integer.MAX_VALUE);
		return state.currentReader;
	}

	/**
	 * Resolves the table from TableName, falling back to table, and stores its column names with
	 * the first prefix as a PrefixMatcher under metadata in the StateStore.
	 */
	private void loadMetadata(InputConfig config) throws ProcessingException {

		String table = callProperties.get("TableName");
		if (table == null) {
			table = callProperties.get("table");
		}
		TableMetadata metadata = PathResolver.getTableMetadata(config, null, null, table);

		ArrayList<String> columns = new ArrayList<String>();
		for (ColumnInfo2 column : metadata.getColumns()) {
			columns.add(column.getName());
		}
		PrefixMatcher strictMetadata = new PrefixMatcher(columns, metadata.getPrefix(0));
		this.stateStore.put("metadata", strictMetadata);
	}

	private boolean hasMoreFiles(AggregateState state) {
		// True only when a file follows the current one and the row limit is not reached; with 3
		// files, index 1 gives true and index 2 false.
		return (state.fileIndex + 1 < state.fileCount && state.rowCount < state.rowLimit);
	}
	
	private void reportProgress(InputConfig config) throws ProcessingException {
		PageProvider p = (PageProvider) (config.get("pageprovider"));
		p.requestPage("AggregateFiles: " + StringUtils2.newId());
	}
	
	/**
	 * Close errors are swallowed; a null reader throws NullPointerException inside the try, which
	 * is caught as well.
	 */
	private void closeQuietly(RowReader reader) {
		try {
			reader.close();
		} catch (Exception e) {
		}
	}

	public void dropErrorInfo() throws ProcessingException {
		try {
			// Runs only on the first call, so ErrorInfo holds only errors from the current run.
			this.connection.getTempDatabase().dropTable("ErrorInfo");
		} catch (Exception e) {
			throw new EvaluationException(e);
		}
	}

	public void logError(String uri, String message) throws ProcessingException {
		try {
			String tableName = "ErrorInfo";
			if (!this.connection.getTempDatabase().tableExists(tableName)) {
				this.connection.getTempDatabase().createTable(tableName, new ColumnInfo2[] {
						new ColumnInfo2("URI", 12, 2000),
						new ColumnInfo2("Description", 12, 2000) });
			}

			Record row = this.context.createRecord();
			row.set("URI", uri);
			row.set("Description", message);
			this.connection.getTempDatabase().insertRow("ErrorInfo", row);

		} catch (Exception e) {
			throw new EvaluationException(e);
		}
	}
	
	private ArrayList<RemoteFileEntry> listFiles() throws ProcessingException {
		RemoteFileLoader loader = new RemoteFileLoader(context, callProperties, this.connection);
		ArrayList<RemoteFileEntry> files = loader.listFiles();
		if (files.size() == 0) {
			throw ErrorMessages3.error("No files with extension '{0}' found in the directory specified in \'URI\' connection property.",
					new Object[] {
							StringUtils2.valueOrDefault(this.connection.getProperty("IncludeFiles"), ".parquet")
					});
		}
		return files;
	}

	@Override
	public String getDescription() {
		return null;
	}

}
