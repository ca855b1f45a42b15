package TelveTra;

/**
 * The row an Evaluable is checked against.
 */
public interface RowContext
{
}
