package TelveTra;

/**
 * An expression node (type 3) read from its declaration line.
 */
class EdiExpressionNode extends EdiNode {

	EdiExpressionNode(DeclarationLine declarationLine) {
		// There is no comment text; type 3 must match NodeFactory's numbering.
		super(3, declarationLine, "");
	}
}
