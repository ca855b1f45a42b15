package TelveTra;

/**
 * The operators of a value expression: string concatenation, arithmetic and bitwise AND.
 */
public enum ExprOperator
{
	CONCAT, PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, BitwiseAND
}
