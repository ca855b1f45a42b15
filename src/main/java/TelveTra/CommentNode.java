package TelveTra;

/**
 * A comment node (type 0).
 */
class CommentNode extends EdiNode {

	CommentNode() {
		// Always type 0; none of its content is passed in.
		super(0, null, "");
	}
}
