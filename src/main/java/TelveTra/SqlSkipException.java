package TelveTra;

/**
 * Raised by a cursor when the value asked for is skipped: the reader takes it as no value.
 */
public class SqlSkipException extends Exception
{
}
