/*
 * Models one node of a schema tree: a loop or segment with a name, text, a parent, ordered
 * children and occurrence bounds. The constructor and reset give each node the same defaults.
 * reset takes a new kind and clears the children in place. Typed child accessors cast the stored
 * child to the concrete node class. Two reporting methods turn a missing node or a wrong
 * occurrence count into an error on a RenderOptions object, skipping the call when the options are
 * null.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;

class SchemaNode extends AbstractCertificate {

    // 2 marks a loop; other kinds are reported as segments
    private int kind;
    private String name;
    private String text;
    private SchemaNode parent;
    private List<SchemaNode> children;
    /**
     * Occurrence bounds both start at 1. A minOccurs of 0 or less makes the node optional, and a
     * maxOccurs of 0 or less disables the upper-bound check.
     */
    private int minOccurs;
    private int maxOccurs;
    private boolean repeated;
    private int position;

    public SchemaNode() {
        children = new ArrayList<>();
        name = "";
        text = "";
        kind = 1;
        parent = null;
        minOccurs = 1;
        maxOccurs = 1;
        repeated = false;
        // Position starts at -1, and reset restores that value.
        position = -1;
    }

    /**
     * Reuses the existing children list rather than replacing it, so callers holding that list see
     * it emptied.
     */
    public void reset(int kind_) {
        children.clear();
        name = "";
        text = "";
        parent = null;
        minOccurs = 1;
        maxOccurs = 1;
        repeated = false;
        position = -1;
        kind = kind_;
    }

    public int getKind() {
        return kind;
    }

    public String getTag() {
        return "";
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    /**
     * With the default minOccurs of 1 a node is required; it becomes optional only once minOccurs
     * drops to 0 or below.
     */
    public boolean isOptional() {
        return getMinOccurs() <= 0;
    }

    public boolean isRepeated() {
        return repeated;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public SchemaNode getParent() {
        return parent;
    }

    protected void setParent(SchemaNode value) {
        parent = value;
    }

    public int getChildCount() {
        return children.size();
    }

    public SchemaNode getChild(int position) {
        return children.get(position);
    }

    /**
     * The cast throws ClassCastException if the child at that position is a different node type;
     * the next two accessors behave the same way.
     */
    public FieldCollection getFieldCollectionChild(int position) {
        return (FieldCollection)getChild(position);
    }

    public NestedNode getNestedChild(int position) {
        return (NestedNode)getChild(position);
    }

    public WildcardNode getWildcardChild(int position) {
        return (WildcardNode)getChild(position);
    }

    /**
     * An out-of-range position makes children.get throw before the null check runs; isSegmentChild
     * behaves the same way.
     */
    public boolean isLoopChild(int position) {
        SchemaNode child = getChild(position);
        return child != null && child.getKind() == 2;
    }

    public boolean isSegmentChild(int position) {
        SchemaNode child = getChild(position);
        return child != null && child.getKind() == 3;
    }

    /**
     * getTag returns an empty string here, so the message reads "with tag " followed by nothing
     * unless a subclass supplies a tag.
     */
    public void reportMissing(RenderOptions options, int row, String tag, int r, int w) {
        if (options == null) return;
        String message = "The " + (getKind() == 2 ? "loop" : "segment") + " " + getName() + " with tag " + getTag()
                + " is required, but was not found.";
        // The processing tag is appended only when it is not blank.
        if (!StringUtil.isBlank(tag)) {
            message = message + "(Error processing segment: " + tag + ")";
        }
        // Kind 1 is reported under code 30, while every other kind, loops included, is reported
        // under code 31.
        if (getKind() == 1) {
            options.addError(30, message, row, tag, "000", "3", "", 0, r, w);
        }
        else {
            options.addError(31, message, row, tag, "000", "I7", "", 0, r, w);
        }
    }

    public void reportOccurrenceError(RenderOptions options, int count, int row, String tag, int r, int w) {
        if (options == null) return;
        String test1 = ((getKind() == 2) ? "Loop" : "Segment") + " " + getName();
        // Fires only when count is exactly one past the maximum. With maxOccurs 3, count 4 is
        // reported but counts 5 and above are not. The else branch checks the minimum only when
        // the maximum branch did not fire.
        if (getMaxOccurs() > 0 && count == getMaxOccurs() + 1) {
            options.addError(32, test1 + " has more occurences that allowed by schema (" + getMaxOccurs() + ")",
                    row, tag, "000", (getKind() == 2) ? "4" : "5", "", 0, r, w);
        }
        else if (count < getMinOccurs()) {
            options.addError(33, test1 + " has fewer occurences that allowed by schema (" + getMinOccurs() + ")",
                    row, tag, "000", (getKind() == 2) ? "I7" : "I8", "", 0, r, w);
        }
    }

    @Override
    public String toString() {
        // A default node renders as "[1,1]", because getTag contributes an empty prefix.
        return getTag() + "[" + getMinOccurs() + "," + getMaxOccurs() + "]";
    }
}
