package TelveTra;

/**
 * 行数据接收者
 */
public interface RowSink extends DataSink {

    /**
     * 写入标记位信息
     */
    public void writeFlags(int startColumnIndex, int columnCount,
                boolean[] bitFlags);

    /**
     * 写入记录
     */
    public void writeRecord(String catalog, String schema, String name,
                     String type, int flags, String otherFlags, String value,
                     String reference, long length, boolean samplingNotAllowed);

}
