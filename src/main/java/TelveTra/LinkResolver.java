/*
 * Walks a scope and node tree and, for each container node bound to a table, compares its names
 * against the table's visible columns as reported by the ResolveContext. When the matched count
 * equals the number of visible columns, the container's expanded flag is cleared. When its
 * NameItem children account for them all and no wildcard is set, the children are removed. Filters
 * reached through scopes, references and spans are visited by fresh resolvers sharing the same
 * context, and any exception from those visits or from the column lookup is swallowed.
 */
package TelveTra;

import java.util.ArrayList;

final class LinkResolver implements TreeNodeVisitor {
	private ResolveContext resolver;

	public LinkResolver(ResolveContext resolver) {
		this.resolver = resolver;
	}

	@Override
	public void visitScope(ScopeNode node) throws ProcessingException {
		// Filter, parent scope and nested node are handled in that order, and parent scopes are
		// followed recursively up the chain.
		if (node.hasFilter()) {
			RowFilter parent = node.getFilter();

			try {
				parent.accept(new LinkResolver(resolver));
			} catch (Exception ex) {}
		}

		if (node.hasParent())
			visitScope(node.getParent());

		if (node.hasNested())
			visitNode(node.getNested().getNode());
	}

	@Override
	public void visitNode(TreeNode node) throws ProcessingException {
		if (!(node instanceof ContainerNode))
			return;

		ContainerNode parent = (ContainerNode)node;

		// A collapsed container with no children has nothing to compare.
		if (!parent.isExpanded() && 0 == parent.getChildren().size())
			return;

		if (NameUtil.isIgnored(parent.getLeaves()))
			return;

		ScopeNode scope = node.getScope();

		if (!scope.hasTable())
			return;

		// Starts empty, so a null resolver or a failed lookup leaves no visible columns and the
		// metaList.size() > 0 checks below never pass.
		ColumnInfo2[] metaColumns = new ColumnInfo2[0];

		try {
			if (resolver != null)
				metaColumns = resolver.getColumns(scope.getCatalog(), scope.getSchema(), scope.getTable());

		} catch (Exception ex) {}

		ArrayList metaList = new ArrayList();

		for (ColumnInfo2 cloneInfo : metaColumns) {
			if (cloneInfo.isVisible())
				metaList.add(cloneInfo);
		}

		NameMatcher nameMatcher = new NameMatcher(metaList);
		CloneableList dbNameList = new CloneableList();

		TreeWalker.collect(node.getLeaves(), dbNameList, nameMatcher);

		if (dbNameList.size() == metaList.size() && metaList.size() > 0)
			parent.setExpanded(false);

		// Second test: walks the children in order, counting non-leaf children and leaves whose
		// identifier matches some leaf of the container, ignoring case; the walk stops at the
		// first unmatched leaf. Example: children a, b against leaves A, B give count 2, equal to
		// the size, so expansion is cleared; children a, x, b stop at x with count 1.
		if (parent.isExpanded() && parent.getChildren().size() > 0) {
			int count = 0;

			for (ChildNode cloneNode : parent.getChildren()) {
				if (!(cloneNode instanceof LeafNode)) {
					count++;
					continue;
				}

				boolean matched = false;
				LeafNode cloneLeaf = (LeafNode)cloneNode;

				for (LeafNode metaLeaf : parent.getLeaves()) {
					if (StringUtils2.equalsIgnoreCase(cloneLeaf.getIdentifier(), metaLeaf.getIdentifier())) {
						matched = true;
						break;
					}
				}

				if (matched) {
					count++;

				} else
					break;
			}

			if (count == parent.getChildren().size()) {
				// all the names match
				parent.setExpanded(false);
			}
		}

		CloneableList cloneList = new CloneableList();

		// Collects the NameItem children, swapping in the same-named NameItem already among the
		// node's leaves so that the second collect works on those leaf objects.
		for (int i = 0; i < parent.getChildren().size(); i++) {
			ChildNode node2 = (ChildNode)parent.getChildren().get(i);

			if (node2 instanceof NameItem) {
				NameItem item = (NameItem)node2;

				// if this is already in the subtree, use that leaf instead
				for (LeafNode leaf : node.getLeaves()) {
					if (leaf instanceof MarkerNode)
						continue;

					if (!(leaf instanceof NameItem))
						continue;

					if (StringUtils2.equalsIgnoreCase(leaf.getIdentifier(), item.getIdentifier())) {
						item = (NameItem)leaf;
						break;
					}
				}

				cloneList.add(item);
			}
		}

		// dbNameList is reused, so it is emptied before the second count.
		dbNameList.clear();
		TreeWalker.collect(cloneList, dbNameList, nameMatcher);

		if (dbNameList.size() == metaList.size() && metaList.size() > 0 && parent.getWildcard() == null) {
			// if all columns are populated and there is no wildcard, clear
			parent.getChildren().clear();
		}
	}

	@Override
	public void visitLeaf(LeafNode node) throws ProcessingException {}

	@Override
	public void visitRef(RefNode node) throws ProcessingException {
		RowFilter parent = null;

		if (node instanceof RefSource)
			parent = ((RefSource)node).getFilter();

		// Checked after RefSource, so a node that is both uses the SpanSource filter.
		if (node instanceof SpanSource)
			parent = ((SpanSource)node).getFilter();

		if (parent == null)
			return;

		try {
			parent.accept(new LinkResolver(resolver));
		} catch (Exception ex) {}
	}

	@Override
	public void visitSpan(SpanNode node) throws ProcessingException {
		// A span is handled as a scope built from its start and end.
		ScopeNode parent = new ScopeNode(node.getStart(), node.getEnd());
		visitScope(parent);
	}

	/**
	 * Scores a leaf 0 when it is a NameItem whose name equals a visible candidate column, ignoring
	 * case, and -1 otherwise.
	 */
	final class NameMatcher<T extends LeafNode>  implements Scorer<T> {
		private final ArrayList<ColumnInfo2> candidates;

		public NameMatcher(ArrayList<ColumnInfo2> candidates) {
			this.candidates = candidates;
		}

		@Override
		public int score(T item) {
			if (!(item instanceof NameItem)) {
				return -1;
			}

			String name = item.getName();
			ColumnInfo2 match = findByName(name);

			if (null == match) {
				return -1;
			}

			if (match.isVisible()) {
				return 0;
			}

			return -1;
		}

		/**
		 * Returns the first candidate with that name, ignoring case, or null.
		 */
		private ColumnInfo2 findByName(String name) {
			for (ColumnInfo2 col : candidates) {
				if (StringUtils2.equalsIgnoreCase(name, col.getName())) {
					return col;
				}
			}

			return null;
		}
	}
}
