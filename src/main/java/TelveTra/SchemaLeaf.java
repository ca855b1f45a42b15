/*
 * Represents one column leaf of the schema tree and answers the NamePattern questions about it
 * from the levels and paths that assignPaths stores. assignPaths must run before getDescriptor,
 * getConverterName or getParts, which read what it sets. The pattern methods map lengths to the
 * definition and repetition levels, and resolve a repetition level to its owning repeated node
 * through getParentFor.
 */
package TelveTra;

import java.util.ArrayList;

/**
 * A column of the schema tree: a leaf, with its descriptor and the nodes on its path.
 */
class SchemaLeaf extends SchemaTreeNode implements NamePattern
{
	private final NamingPolicy source;
	private ColumnDescriptor2 descriptor;
	private ArrayList<PathNode> path;

	SchemaLeaf(NamingPolicy source, FieldSpec element, NodeList parent, int index)
	{
		super(element, parent, index);
		this.source = source;
	}

	@Override
	public void assignPaths(int level, int repeated, String[] sigPath, String[] namePath, int[] indexPath,
			ArrayList<SchemaTreeNode> optionalPath, ArrayList<SchemaTreeNode> parentPath, ArrayList<SchemaTreeNode> stdNamePath)
			throws Exception
	{
		super.assignPaths(level, repeated, sigPath, namePath, indexPath, optionalPath, parentPath, stdNamePath);
		// level is the repetition level and repeated the definition level, passed to the
		// descriptor in that order; path copies parentPath, so later changes to the caller's list
		// do not reach it.
		this.descriptor = new ColumnDescriptor2(sigPath, (FieldSpec) getElement(), level, repeated);
		this.path = new ArrayList<PathNode>(parentPath);
	}

	public ColumnDescriptor2 getDescriptor()
	{
		return descriptor;
	}

	@Override
	SchemaLeaf lastLeaf()
	{
		return this;
	}

	@Override
	SchemaLeaf firstLeaf()
	{
		return this;
	}

	@Override
	public String getConverterName()
	{
		return descriptor.getPathString();
	}

	@Override
	public int getMaxLength()
	{
		return getDefinitionLevel();
	}

	@Override
	public int getMinLength()
	{
		return getRepetitionLevel();
	}

	@Override
	public PatternPart getPart(int r)
	{
		try
		{
			return getParentFor(r);
		}
		catch (Exception e)
		{
			// getParentFor throws a checked Exception when no node owns level r, which this
			// interface method cannot declare.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public ArrayList<PathNode> getParts()
	{
		return path;
	}

	@Override
	public int[] getSegmentBounds()
	{
		return getIndexFieldPath();
	}

	@Override
	public NamingPolicy getSource()
	{
		return source;
	}

	@Override
	public boolean isBoundary(int r)
	{
		// True when this leaf is the first leaf under the repeated node owning level r; isOptional
		// below checks for the last leaf instead.
		return getPart(r) instanceof SchemaTreeNode && ((SchemaTreeNode) getPart(r)).firstLeaf() == this;
	}

	@Override
	public boolean isOptional(int r)
	{
		return getPart(r) instanceof SchemaTreeNode && ((SchemaTreeNode) getPart(r)).lastLeaf() == this;
	}
}
