package TelveTra;

/**
 * A SQL cover node (type 2) holding its comment text.
 */
class SqlCoverNode extends EdiNode {

	SqlCoverNode(String comment) {
		super(2, null, comment);
	}
}
