package TelveTra;

/**
 * Holds per-read state shared between reading steps. pageData starts as an empty array, not null.
 */
class ReadContext {
    public Decompressor       decompressor     = null;
    public RowGroupInfo       rowGroupInfo     = null;
    public CodecInfo          codecInfo        = null;
    public ColumnStatistics   statistics       = null;
    public ColumnReader      columnReader     = null;
    public CompressedPayload dictionary       = null;
    public PageReader        pageReader       = null;
    public byte[]            pageData         = SecurityConfig.EMPTY_BYTES;
};
