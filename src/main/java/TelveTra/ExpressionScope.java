package TelveTra;

/**
 * Marks the scope an expression option belongs to, the parent of an ExpressionOption.
 */
interface ExpressionScope
{
}
