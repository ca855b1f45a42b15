package TelveTra;

/**
 * A loop of the schema tree (kind 2); its tag is the tag of its first child.
 */
class NestedNode extends SchemaNode {

	NestedNode() {
		reset(2);
	}

	@Override
	public String getTag() {
		// An empty loop has no tag and gives the empty string.
		return getChildCount() > 0 ? getChild(0).getTag() : "";
	}
}
