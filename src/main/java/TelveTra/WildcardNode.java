/*
 * Schema node named "*" whose tag and text form come from its first child; with no children the
 * tag is empty.
 */
package TelveTra;

public class WildcardNode extends SchemaNode {

	public WildcardNode() {
		reset(3);
		setName("*");
    }

	@Override
	public String getTag() {
		if(isSegmentChild(0)) {
			return getWildcardChild(0).getTag();
		} else if(getChildCount()>0) {
			return getChild(0).getTag();
		}
		return "";
	}

	@Override
	public String toString() {
		return "{ "+getTag()+"["+getMinOccurs()+","+getMaxOccurs()+"] }";
	}

}
