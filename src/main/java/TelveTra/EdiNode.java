package TelveTra;

/**
 * A node of a parsed template: its type (as NodeFactory numbers them), the declaration line it
 * was read from, and its comment text.
 */
abstract class EdiNode {

	protected final int nodeType;
	protected final DeclarationLine declarationLine;
	protected final String comment;

	protected EdiNode(int nodeType, DeclarationLine declarationLine, String comment) {
		this.nodeType = nodeType;
		this.declarationLine = declarationLine;
		// A null comment is stored as "", so readers never see null.
		this.comment = comment == null ? "" : comment;
	}
}
