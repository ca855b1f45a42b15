package TelveTra;

/**
 * Something that receives data as it is produced (as RowSink receives rows).
 */
public interface DataSink
{
}
