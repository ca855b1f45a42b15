package TelveTra;

/**
 * A cover node of the graphical editor (type 6).
 */
class CoverGuiNode extends EdiNode {

	CoverGuiNode() {
		// Type 6, with no declaration line to read from.
		super(6, null, "");
	}
}
