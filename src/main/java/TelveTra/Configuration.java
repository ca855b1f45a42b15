package TelveTra;

/**
 * Reader and writer settings passed down to the row-group and file readers and writers.
 */
public class Configuration extends WriterOptions
{
}
