/*
 * Rebuilds nested records from column values and prints them as JSON. buildTree follows a chain of
 * StateTableBuilder.State entries, reading one value per column reader, scaling decimals and
 * calling fillTree. fillTree uses the repetition and definition levels to decide whether a value
 * extends an existing node or starts a new list entry. The next state is picked by the following
 * value's repetition level. toJson serializes the resulting TreeNode tree, while fillLeaves
 * separately mirrors a flat schema element list as a LeafNode tree.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SchemaJsonConverter implements ColumnPlanner {

  protected HashMap pathMap;
  /**
   * Maps a path's last segment, as buildTree passes it, to the number of digits placed after the
   * decimal point.
   */
  private final HashMap<String, Integer> decimalScales;
  protected final InputConfig schema;
  protected final int maxRepetitionLevel;
  protected final boolean nullable;

  public SchemaJsonConverter(InputConfig schema, int rLevel, boolean nullable) {
    pathMap = new HashMap();
    decimalScales = new HashMap();
    this.schema = schema;
    this.maxRepetitionLevel = rLevel;
    this.nullable = nullable;
  }


  public void putDecimalScale(String path, Integer s) {
    decimalScales.put(path, s);
  }


  protected TreeNode buildTree(StateTableBuilder.State s) throws EvaluationException {
    try {
      TreeNode root = new TreeNode();

      while (s != null) {

        ColumnValueReader reader = s.converter;

        // Stays empty when the definition level is too low, so a missing value becomes an empty
        // string rather than null.
        String decodedVal = "";

        int dLevel = reader.getDefinitionLevel();

        // Value is valid if the def level is big enough, otherwise null
        if (dLevel >= s.maxLength) {
          decodedVal = reader.readValue();
        }

        // Apply the decimal scale registered for this path,
        // unless the column is a FIXED_LEN_BYTE_ARRAY
        if (! StringUtils2.isSame(reader.getColumn().getTypeName(), "FIXED_LEN_BYTE_ARRAY"))
          decodedVal = applyDecimalScale(decodedVal, s.lastSegment);

        // Read before moveNext so that fillTree gets the current value's repetition level; after
        // the move, the reader reports the next value's level, which selects the transition.
        int rLevel = reader.getRepetitionLevel();

        // advance the reader
        reader.moveNext();

        // Starts at depth 1, so path entry 0 never becomes a node.
        fillTree(root, s.pattern.getParts(), 1, 0, rLevel, decodedVal, dLevel);

        int rLevelSum = s.minLength == 0 ? 0 : reader.getRepetitionLevel();

        s = s.transitions[rLevelSum];
      }
      return root;
    }
    catch (Exception ex) {
      throw new EvaluationException(ex);
    }
  }


  /**
   * Inserts a decimal point scale digits from the right. With scale 2, "12345" becomes "123.45";
   * with scale 3, "-5" sets the sign aside, pads to "005" and returns "-0.005". "0", empty text,
   * text already holding a dot and paths with no registered scale come back unchanged.
   */
  protected final String applyDecimalScale(String s, String path) {
    if (StringUtils2.isEqual(s, "0")
      || StringUtils2.isEmpty(s)
      || StringUtils2.contains(s, ".", false))
      return s;

    String prec = "";

    if (decimalScales.containsKey(path)) {
      int scale = decimalScales.get(path).intValue();
      if (s.charAt(0) == '-') {
        prec = "-";
        s = s.substring(1);
      }

      int len = s.length();
      if (len - scale > 0) {
        return prec + s.substring(0, len - scale)
          + "." + s.substring(len - scale);
      } else {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < scale - len; i++) {
          sb.append("0");
        }
        sb.append(s);
        return prec + "0." + sb;
      }
    }
    return s;
  }


  protected void fillTree(TreeNode parent, ArrayList<PathNode> path, int depth,
                          int repPos, int rLevel, String decodedVal, int dLevel)
  {
    PathNode thisNode = path.get(depth);

    // An optional or repeated node deeper than the definition level is undefined for this value,
    // so nothing is added below it.
    if (! (thisNode.getType().getRepetition() instanceof DictionaryEntry.Required)
        && depth > dLevel) {
      return;
    }

    boolean isList = isListItem(path, depth);

    boolean innerListNode = isListNode(thisNode) || isList;

    // For list nodes, depth moves past the next two path entries, and repPos counts one more list
    // level crossed on the way down.
    if (innerListNode) {
      repPos++;
      depth += 2;
    }

    // an empty list defines its field but not its repeated level: it has no item
    boolean empty = innerListNode && depth - 1 > dLevel;

    boolean isMap = thisNode.getType() instanceof GroupType
      && StringUtils2.isEqual(thisNode.getType().getOriginalType(), "MAP");

    ArrayList children = parent.children;

    TreeNode curNode = findChild(thisNode, children);

    // A decoded key adds a leaf named after it, and a decoded value fills the last leaf added,
    // which requires that its key was processed first; the segment two entries down tells which of
    // the two this column holds.
    if (isMap) {
      if (curNode == null) {
        curNode = createNode(thisNode, innerListNode, isList, null, children);
      }

      curNode.isMap = true;
      PathNode key = path.get(depth + 2);
      String key1 = key.getName();

      if (key1.equals("key")) {
        TreeNode newLeaf = new TreeNode();

        newLeaf.isLeaf = true;
        newLeaf.name = decodedVal;

        curNode.children.add(newLeaf);
      } else if (key1.equals("value")) {
        TreeNode prevLeaf =
          curNode.children.get(curNode.children.size() - 1);
        prevLeaf.value = decodedVal;
      }
      depth += 2;
    } else {
      // At repetition level 0, an existing node is continued, in its last entry if it is a list,
      // and a node is created only when none exists.
      if (rLevel == 0) {
        if (curNode == null) {
          curNode = createNode(thisNode, innerListNode, isList, null, children);
        } else {
          curNode = resolveContainer(curNode);
        }
      } else {
        // Continues the current node when it is not a list or when the repetition belongs to a
        // deeper list (repPos below rLevel); rLevel 2 at the first list (repPos 1) reuses its last
        // entry.
        if (curNode != null && (!innerListNode || rLevel <= 0 || repPos < rLevel)) {
          curNode = resolveContainer(curNode);
        } else if (curNode == null || isList || matchPath(curNode, path, depth + 1)) {
          // add a new node when the remaining path is already present
          curNode = createNode(thisNode, innerListNode, isList, curNode, children);
        } else {
          curNode = resolveContainer(curNode);
        }
      }

      // Only the last path entry receives the value; an empty list gets no leaf.
      if (depth >= path.size() - 1 && !empty) {
        curNode.isLeaf = true;
        curNode.value = decodedVal;
      }
    }

    if (depth + 1 < path.size() && !empty) {
      fillTree(curNode, path, depth + 1, repPos, rLevel, decodedVal, dLevel);
    }
  }


  private boolean isListItem(ArrayList<PathNode> path, int depth) {
    int listItemPos = depth - 2;

    if (listItemPos <= 1) {
      return false;
    }

    PathNode list = path.get(listItemPos);
    PathNode item = path.get(listItemPos + 1);

    return list.getName().equals("list")
      && ! isListNode(list)
      && (item.getName().equals("item") || item.getName().equals("element"))
      && isListNode(item);
  }


  private boolean isListNode(PathNode node) {
    return node.getType() instanceof GroupType
      && StringUtils2.isEqual(node.getType().getOriginalType(), "LIST");
  }


  private TreeNode findChild(PathNode node, ArrayList<TreeNode> children) {
    for (int n = 0; n < children.size(); n++) {
      TreeNode child = children.get(n);
      if (child.name.equals(node.getName())) {
        return child;
      }
    }
    return null;
  }


  /**
   * For a list, this returns its last entry and assumes the list has at least one.
   */
  private TreeNode resolveContainer(TreeNode container) {
    container = container.isList
        // for a list, continue in its last entry
        ? container.children.get(container.children.size() - 1)
        // otherwise continue in the existing node
        : container;

    return container;
  }


  /**
   * Checks whether the remaining path from the given segment is already
   * present below the node.
   */
  private boolean matchPath(TreeNode curNode, ArrayList<PathNode> pathNodes, int segment) {
    if (curNode != null && segment < pathNodes.size()) {
      PathNode next = pathNodes.get(segment);
      // list segments span two extra path entries
      boolean isList = isListNode(next) || isListItem(pathNodes, segment);
      segment = isList ? segment + 2 : segment;
      String checkName = next.getName();

      if (curNode.isList && segment < pathNodes.size()) {
        TreeNode lastRepGroup = curNode.children
            .get(curNode.children.size() - 1);
        for (int n = 0; n < lastRepGroup.children.size(); n++) {
          TreeNode repSubNode = lastRepGroup.children.get(n);
          if (repSubNode.name.equals(checkName)) {
            return matchPath(repSubNode, pathNodes, segment + 1);
          }
        }
      } else {
        for (int n = 0; n < curNode.children.size(); n++) {
          TreeNode child = curNode.children.get(n);
          if (child.name.equals(checkName)) {
            return matchPath(child, pathNodes, segment + 1);
          }
        }
      }
    }

    // True only when the walk consumed the path exactly; a missing child or a null node ends the
    // walk here with whatever segment was reached.
    return segment == pathNodes.size();
  }


  /**
   * For a list, creates the list node plus an entry node marked isRoot and named by its index, and
   * returns the entry so the caller fills inside it. When an existing list is passed as parent,
   * only a new entry is appended, e.g. "2" when two entries already exist; otherwise the new list
   * starts with entry "0".
   */
  private TreeNode createNode(PathNode pathNode, boolean isList,
                              boolean isRepeated, TreeNode parent, ArrayList<TreeNode> children)
  {
    TreeNode thisNode = new TreeNode();

    thisNode.name = pathNode.getName();

    if (isList) {
      thisNode.isRepeated = isRepeated;
      thisNode.isList = true;
      thisNode.level = parent != null ? parent.children.size() : 0;

      TreeNode tempNode = new TreeNode();
      tempNode.isRoot = true;
      tempNode.name = StringUtils2.valueOf(thisNode.level);
      tempNode.level = thisNode.level;

      if (parent != null) {
        parent.children.add(tempNode);
      } else {
        children.add(thisNode);
        thisNode.children.add(tempNode);
      }

      thisNode = tempNode;
    } else {
      children.add(thisNode);
    }

    return thisNode;
  }


  /**
   * Walks the flat schema list in order from offset, stops at maxPos and returns the offset after
   * the last element used. numChildren counts direct children only, so after a group's recursion
   * maxPos moves forward by the descendants it consumed. If the range holds two children and the
   * first is a group of three leaves, offset advances by 4 and maxPos by 3.
   */
  protected int fillLeaves(LeafNode parent, FileMetaData schema, int offset, int maxPos) {
    while (offset < maxPos && offset < schema.schema.size()) {
      SchemaElement field = schema.schema.get(offset);

      if (field.numChildren <= 0) {
        LeafNode leaf = new LeafNode();
        leaf.field = field;
        leaf.name = field.name;
        leaf.isLeaf = true;
        parent.children.add(leaf);
        offset++;
      } else {
        LeafNode container = new LeafNode();
        container.field = field;
        container.name = field.name;
        container.isRepeated = isListLeaf(schema.schema, offset, field);
        container.isList = SchemaTypes.isListType(container.field);
        container.isMap = SchemaTypes.isMapType(container.field);
        parent.children.add(container);
        int posOffset = maxPos - (offset + 1);
        offset = fillLeaves(container, schema, offset + 1, offset + 1 + field.numChildren);
        maxPos = offset + posOffset;
      }
    }
    return offset;
  }


  /**
   * Requires offset 2 or more; the element two back must also be a repeated single-child "list",
   * and the one just before must be an "item" or "element" with converted type LIST.
   */
  private boolean isListLeaf(ArrayList<SchemaElement> line, int offset, SchemaElement field) {
    if (field.name.equals("list")
        && field.repetitionType.equals("REPEATED")
        && field.numChildren == 1) {
      if (offset - 2 < 0) {
        return false;
      } else {
        SchemaElement next_1 = line.get(offset - 1);
        SchemaElement entry = line.get(offset - 2);
        return (next_1.name.equals("item") || next_1.name.equals("element"))
            && next_1.convertedType.equals("LIST")
            && next_1.numChildren == 1
            && entry.name.equals("list")
            && entry.repetitionType.equals("REPEATED")
            && entry.numChildren == 1;
      }
    } else {
      return false;
    }
  }


  protected static String toJson(TreeNode root) throws ProcessingException
  {
    StringBuilder sb = new StringBuilder();
    appendJson(sb, root);
    return sb.toString();
  }


  private static void appendJson(StringBuilder sb, TreeNode node) {
    // Braces are left off only for a root-marked node that has no children or whose single child
    // is repeated; buildTree's own root is not root-marked, so it always prints as an object.
    boolean printObj =
      (node.isRoot && node.children.size() == 1
       && node.children.get(0).isRepeated)
      ? false : node.isRoot && node.children.size() <= 0
      ? false : true;

    if (node.isList) {
      sb.append("[");
    } else if (printObj) {
      sb.append("{");
    }

    for (int n = 0; n < node.children.size(); n++) {
      TreeNode child = node.children.get(n);

      if (n > 0) {
        sb.append(",");
      }

      // Values are always written as JSON strings, numbers included; a null value is appended by
      // StringBuilder as the quoted text null.
      if (child.isLeaf) {
        if (node.isList) {
          sb.append("\"").append(escapeJson(child.value)).append("\"");
        } else {
          sb.append("\"").append(escapeJson(child.name)).append("\"").append(":")
            .append("\"").append(escapeJson(child.value)).append("\"");
        }
      } else if (child.isRepeated) {
        appendJson(sb, child);
      } else if (child.isList) {
        sb.append("\"").append(escapeJson(child.name)).append("\"").append(":");
        appendJson(sb, child);
      } else {
        if (! node.isList) {
          sb.append("\"").append(escapeJson(child.name)).append("\"").append(":");
        }
        appendJson(sb, child);
      }
    }

    if (node.isList) {
      sb.append("]");
    } else if (printObj) {
      sb.append("}");
    }
  }


  private static String escapeJson(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder out = new StringBuilder(s.length());
    StringUtils2.appendQuoted(s, false, out);
    return out.toString();
  }


  /**
   * Requires the root to have a child that itself has a child; otherwise get(0) throws.
   */
  protected static TreeNode firstLeaf(TreeNode root) {
    return root.children.get(0).children.get(0);
  }

  public class TreeNode {

    /**
     * Set only on list entries made by createNode.
     */
    public boolean isRoot;
    public boolean isRepeated;
    public boolean isList;
    public boolean isMap;
    public boolean isLeaf;
    public String name;
    public int level;
    public String value;
    public ArrayList<TreeNode> children;

    protected TreeNode() {
      isRoot = false;
      isRepeated = false;
      level = 0;
      children = new ArrayList<>();
    }
  }

  public class LeafNode extends TreeNode {

    public SchemaElement field;

    protected LeafNode() {}
  }
}
