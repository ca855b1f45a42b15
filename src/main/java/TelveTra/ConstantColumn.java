package TelveTra;

/**
 * A select-list item that is a constant (such as a literal), the same on every row.
 */
public interface ConstantColumn
{
}
