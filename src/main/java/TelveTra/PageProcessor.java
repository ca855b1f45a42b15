/*
 * Opens a Parquet file through a ParquetFileReader and advances it on request. init must run
 * before processPage, getRowCount or close, since all of them use parser. When files are
 * aggregated, it first compares the file's metadata with the metadata held in the state store and
 * skips the file if they do not match.
 */
package TelveTra;

public class PageProcessor implements PageHandler
{
    public ParquetFileReader parser = null;
    
    /**
     * Set by init from the reader's rowCount; it stays -1 until init has run.
     */
    public int pageCount = -1;
    private int rowLimit;
    /**
     * Stays false until a file passes the check, so a skipped file leaves the next file to be
     * checked again.
     */
    private boolean metadataChecked = false;
    
    public void init(String fileName, int rowLimit, String[] selectedElements) throws ProcessingException
    {
        // An existing reader is reused and reopened rather than replaced.
        if (parser == null) 
            parser = new ParquetFileReader();
        parser.openWithColumns(fileName, selectedElements);
        this.rowLimit = rowLimit;
        pageCount = parser.rowCount;
    }

    public boolean processPage(int pageIndex, InputConfig config, String fileName) throws Exception
    {
        boolean aggregated = ((ConnectionHolder)config.get("connection")).getBoolean("AggregateFiles", false);
        
        // is this the first file and does this file match the metadata
        if (!metadataChecked && aggregated) {
            // the state store holds the metadata to compare against
            StateStore stateStore = (StateStore)config.get("statestore");
            PrefixMatcher metaData = (PrefixMatcher)stateStore.get("metadata");
            // read metadata for this file and compare it
            if (!metaData.matches(new ParquetFileReader().readRecords(fileName, config))) {
                logSkippedTable(config, metaData.name, fileName);                
                return false; //File skipped
            }
            // no need to test any more files
            metadataChecked = true;            
        }
        
        // A positive row limit overrides the requested index; for example, with rowLimit 500 the
        // reader advances by 500 whatever pageIndex was passed.
        if (rowLimit > 0)
            pageIndex = rowLimit;
        
        parser.advanceRows(pageIndex, config);
        return true;
    }

    @Override
    public void close() throws Exception
    {
        parser.reset();
    }

    private void logSkippedTable(InputConfig config, String metaDataFileName, String fileName) throws Exception 
    {
        ((ConnectionHolder)config.get("connection")).log(
            "Skipped parsing table: '" + StringUtils2.toDisplayName(fileName) + "' " +
            "as its metadata does not match metadata of table: '" + metaDataFileName + "'", 
            2,
            "EXEC",
            "Page  ");
    }
    
    public int getRowCount() {
        return parser.getRowsRead();
    }

}
