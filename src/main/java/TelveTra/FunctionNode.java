package TelveTra;

/**
 * A function node (type 4) read from its declaration line.
 */
class FunctionNode extends EdiNode {

	FunctionNode(DeclarationLine declarationLine) {
		// Always node type 4, with an empty string as the last argument.
		super(4, declarationLine, "");
	}
}
