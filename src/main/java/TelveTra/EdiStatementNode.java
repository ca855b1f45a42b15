package TelveTra;

/**
 * A statement node (type 5) read from its declaration line.
 */
class EdiStatementNode extends EdiNode {

	EdiStatementNode(DeclarationLine declarationLine) {
		// There is no comment text; type 5 must match NodeFactory's numbering.
		super(5, declarationLine, "");
	}
}
