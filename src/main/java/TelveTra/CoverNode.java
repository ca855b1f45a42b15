package TelveTra;

/**
 * A cover node (type 1) read from its declaration line.
 */
class CoverNode extends EdiNode {

	CoverNode(DeclarationLine declarationLine) {
		// Type 1, passing on the declaration line it is read from.
		super(1, declarationLine, "");
	}
}
