/*
 * Streams the rows of a data file page by page over repeated execute calls. When the state store
 * holds no reader, execute locates or looks up the file, downloads it, opens a reader and stores
 * both the reader and a row-limit tracker under "iterator" and "metadata"; when a reader is
 * stored, the call only emits the next page through readPages. A page holds up to the connection's
 * PageSize rows (5000 if unset) and the query limit caps the total over all pages. With
 * AggregateFiles set, the whole job is handed to AggregateFileReader instead.
 */
package TelveTra;

import java.io.File;

public class ListDataOperation implements Operation {
    /**
     * Row-limit tracker shared through the state store so offset counting carries over between
     * calls; while null, readPages applies no limit.
     */
    private PrefixMatcher metadata = null;
    private int pageSize;
    private InputConfig context;
    private Record options;

    @Override
    public void execute(InputConfig context) throws ProcessingException {
        // A skip behavior ends the call before the connection or state store is touched.
        Integer queryBehavior = (Integer) context.getAttribute("behavior");
        if (BehaviorFlags.shouldSkip(queryBehavior))
            return;

        ConnectionHolder connection = (ConnectionHolder) context.getAttribute("connection");

        this.context = context;
        this.options = context.getOptions();
        StringUtils2.applySettings(context.getSettings(), this.options, false);

        StateStore stateStore = (StateStore) context.getAttribute("statestore");
        connection.setProperty("_sys_data", "true");
        String dataFileFormat = UriResolver.resolve(connection, options);
        this.pageSize = connection.getInt("PageSize", 5000);
        if (connection.getBoolean("AggregateFiles", false)) {
            context.run(new AggregateFileReader(), options);
            return;
        }
        String remoteUri = null;
        try {
            // A stored reader means an earlier call already opened the file, so this call resumes
            // it and emits one more page.
            RecordIteratorHolder listDataReader = (RecordIteratorHolder) stateStore.get("iterator");
            this.metadata = (PrefixMatcher) stateStore.get("metadata");
            if (listDataReader != null) {
                readPages(listDataReader);
                return;
            }

            // The local copy is looked for under TemporaryLocalFolder, falling back to Location.
            String localFolder = StringUtils2.coalesce(connection.getProperty("TemporaryLocalFolder"),
                    connection.getProperty("Location"));
            String fileName = StringUtils2.fileNameOf(dataFileFormat);
            File localFile = new File(localFolder + "/" + fileName);
            // With no local file, the TableName option (else table) is listed and the first
            // resource's other:uri replaces the resolved format, or an empty string when nothing
            // is listed.
            if (!localFile.isFile()) {
                String tableName = options.getValue("TableName") == null ? options.getValue("table") : options.getValue("TableName");
                ResourceInfo[] nodeList = connection.listResources(null, StringUtils2.coalesce(context.getSetting("SchemaName"), connection.getDefaultSchema()), tableName);
                dataFileFormat = nodeList.length > 0 ? nodeList[0].getProperty("other:uri") : "";
            }
            // A new tracker replaces any one left in the store, so a fresh read does not inherit
            // old offsets.
            this.metadata = new PrefixMatcher();

            Statement2 query = (Statement2) context.getAttribute("query");
            if (query.getPaging().getLimit() != null) {
                // limit caps the total rows over all pages; readPages counts up offset.
                metadata.limit = query.getPaging().getLimitCount();
            }
            stateStore.put("metadata", metadata);

            RemoteFileLoader loader = new RemoteFileLoader(dataFileFormat, context, options, connection);
            remoteUri = loader.downloadFile("ListData");
            options.setValue("URI", remoteUri);
            options.setValue("CallingMethod", "ListData");

            listDataReader = new RecordIteratorHolder();
            // The reader buffers ten pages (50000 rows at the default size), starts at row 1 and
            // has no row cap, because page size and limit are enforced in readPages.
            listDataReader.reader = context.openReader(new PageProcessor(), options);
            listDataReader.reader.setBufferSize(pageSize * 10);
            listDataReader.reader.setStartRow(1);
            listDataReader.reader.setMaxRows(Integer.MAX_VALUE);

            stateStore.put("iterator", listDataReader);
            readPages(listDataReader);
        } catch (ProcessingException pe) {
            // Dropping the stored reader makes the next call start over rather than resume a
            // failed read.
            stateStore.remove("iterator");
            // Only a downloaded URI whose local copy exists is wrapped in ListDataException; other
            // errors pass through unchanged.
            if (UriResolver.needsDownload(connection.getProperty("URI")) &&
                    !StringUtils2.isNullOrEmpty(remoteUri) && new File(remoteUri).isFile()) {
                // drop the file fetched by ListData before passing the error on
                RemoteFileLoader.deleteFile(remoteUri);
                throw new ListDataException(pe);
            }
            throw pe;
        } catch (Exception e) {
            // Any other exception is rethrown as a ProcessingException built from its message and
            // its cause.
            throw new ProcessingException("", StringUtils2.errorMessage(e), e.getCause());
        }
    }

    /**
     * Emits at most pageSize rows, stopping early when the tracker's offset reaches its limit or
     * the reader runs out. Example: pageSize 5000 and limit 12000 emit 5000, 5000 and then 2000
     * rows over three calls. A pageSize of zero emits nothing.
     */
    public void readPages(RecordIteratorHolder dataReader) throws ProcessingException {
        if (dataReader != null) {
            int records = 0;
            Record target = context.getOutputRecord();
            try {
                while ((metadata == null || metadata.limit > metadata.offset) &&
                        records < pageSize && dataReader.reader.hasNext()) {
                    Record record = dataReader.reader.next();
                    // The context's output record is reused for every row, so it is reset before
                    // this row's columns and values are copied in.
                    target.reset(true);
                    target.setColumns(record.getColumns());
                    target.setValues(record.getValues());

                    context.emitRow();
                    records += 1;

                    // As the loop stops at pageSize, this fires only on a full page's last row;
                    // the fresh token asks for another call, even if the reader has no rows left.
                    if (records % pageSize == 0) {
                        PageProvider pageTokenProvider = (PageProvider) context.getAttribute("pageprovider");
                        pageTokenProvider.setPageToken("ArtificialPaging:" + StringUtils2.newId());
                    }

                    if (metadata != null) {
                        metadata.offset++;
                    }
                }
            } catch (ProcessingException pe) {
                // On a read error, the state-store entry named by the "iterator" option is
                // removed, if that option is set.
                StateStore stateStore = (StateStore) context.getAttribute("statestore");
                String iteratorKey = this.options.getValue("iterator");
                if (!StringUtils2.isNullOrEmpty(iteratorKey)) {
                    stateStore.remove(iteratorKey);
                }
                throw pe;
            }
        }
    }

    @Override
    public String getDescription() {
        return "";
    }
}
