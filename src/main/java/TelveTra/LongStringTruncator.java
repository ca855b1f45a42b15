/*
 * Shortens over-long function text in container nodes after converting their children, handling
 * compound scopes by visiting both halves in turn.
 */
package TelveTra;

import java.util.List;

public class LongStringTruncator extends NodeConverter {

  public LongStringTruncator(NodeConverter functionConverter, List<Exception> exceptionList) {
    super(functionConverter, exceptionList);
  }

  /**
   * Converts the children of a container node and cuts the text of function nodes longer than 128 characters down to 128
   * characters. The children are only replaced when a text was cut.
   */
  @Override
  public void visit(TreeNode node, ResolveContext context) throws Exception {

    if (!(node instanceof ScopeBody)) {
      return;
    }

    if (node instanceof CompoundScope) {
      visit(((CompoundScope) node).getFirst(), context);
      visit(((CompoundScope) node).getSecond(), context);
      return;
    }

    node.accept(new ChildConverter(this, exceptions, context));

    ContainerNode container = (ContainerNode) node;
    // Children are copied in their original order, so the container's list is swapped at most
    // once.
    CloneableList newNodes = new CloneableList<>();
    boolean changed = false;

    for (LeafNode child : container.getChildren()) {
      if (child instanceof FunctionDef) {
        // Only a function whose text equals, ignoring case, the text of a fresh FunctionDef built
        // from the same location and name can be cut; other children are kept as they are.
        if (StringUtils2.equalsIgnoreCase(child.getText(), (new FunctionDef(child.getLocation(), ((FunctionDef) child).getName())).getText())) {
          // Example: a 200-character text becomes its first 128 characters, rebuilt with the same
          // location, name, flags and arguments.
          if (child.getText().length() > 128) {
            changed = true;
            String tnewText = child.getText().substring(0, 128);
            FunctionDef tc = new FunctionDef(child.getLocation(), tnewText, ((FunctionDef) child).getName(), child.getFlags(), ((FunctionDef) child).getArguments());
            newNodes.add(tc);
            continue;
          }
        }
        newNodes.add(child);
        continue;
      }
      newNodes.add(child);
    }

    if (changed) {
      container.setChildren(newNodes);
    }
  }
}
