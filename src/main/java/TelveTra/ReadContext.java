/*
 * Groups per-read objects: decompressor, row group and codec metadata, statistics, readers,
 * dictionary and page bytes; references start null, pageData starts as SecurityConfig.EMPTY_BYTES.
 */
package TelveTra;

class ReadContext {
    public PageCodecRegistry.PageDecompressor decompressor     = null;
    public RowGroupMeta       rowGroupInfo     = null;
    public CodecSpec          codecInfo        = null;
    public Statistics         statistics       = null;
    public ColumnReader      columnReader     = null;
    public CompressedPayload dictionary       = null;
    public PageReader        pageReader       = null;
    public byte[]            pageData         = SecurityConfig.EMPTY_BYTES;
};
