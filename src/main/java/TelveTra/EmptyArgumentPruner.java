/*
 * Walks a scope tree, splitting compound scopes into their two halves, converting each container's
 * children, then emptying its argument list when that list holds a single value list with zero
 * values.
 */
package TelveTra;

import java.util.List;

/**
 * Converts the children of container nodes and drops a lone argument list that holds no values.
 */
class EmptyArgumentPruner extends NodeConverter {

  public EmptyArgumentPruner(NodeConverter converter, List<Exception> exceptionList) {
    super(converter, exceptionList);
  }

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

    // Any ScopeBody that is not a CompoundScope must be a ContainerNode, or this cast throws.
    ContainerNode container = (ContainerNode) node;
    container.accept(new ChildConverter(this, exceptions, context));

    // Two arguments, or one that is not an empty ValueList, are left untouched.
    if (container.getArguments() != null && container.getArguments().size() == 1) {
      if (container.getArguments().get(0) instanceof ValueList) {
        if (((ValueList) container.getArguments().get(0)).getValues().length == 0) {
          container.getArguments().clear();
        }
      }
    }
  }
}
