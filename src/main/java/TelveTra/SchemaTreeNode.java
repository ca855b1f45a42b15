package TelveTra;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A node of the schema tree the record reader walks (a group or a column), with the levels and
 * paths that assignPaths gives it.
 */
abstract class SchemaTreeNode implements PatternPart
{
	private final SchemaContext element;
	private final NodeList parent;
	private final int index;
	private int repetitionLevel;
	private int definitionLevel;
	private String[] fieldPath;
	private String[] namePath;
	private int[] indexFieldPath;

	SchemaTreeNode(SchemaContext element, NodeList parent, int index)
	{
		this.element = element;
		this.parent = parent;
		this.index = index;
	}

	/**
	 * The element is kept as a SchemaContext and cast here; one that is not a DictionaryEntry
	 * fails with a ClassCastException.
	 */
	public DictionaryEntry getElement()
	{
		return (DictionaryEntry) element;
	}

	public NodeList getParent()
	{
		return parent;
	}

	public int getIndex()
	{
		return index;
	}

	public String getName()
	{
		return element.getName();
	}

	public DictionaryEntry getType()
	{
		return getElement();
	}

	/** The name this node has in a column's path. */
	public String getPathName()
	{
		return element.getName();
	}

	public int getRepetitionLevel()
	{
		return repetitionLevel;
	}

	public int getDefinitionLevel()
	{
		return definitionLevel;
	}

	public String[] getFieldPath()
	{
		return fieldPath;
	}

	/** The path without the wrapping groups of repeated nodes. */
	public String[] getNamePath()
	{
		return namePath;
	}

	public int[] getIndexFieldPath()
	{
		return indexFieldPath;
	}

	/**
	 * As a pattern part the node starts at its definition level and its segments are its field
	 * path, which stay 0 and null until assignPaths runs.
	 */
	@Override
	public int getStart()
	{
		return getDefinitionLevel();
	}

	@Override
	public String[] getSegments()
	{
		return getFieldPath();
	}

	/**
	 * Sets the levels and paths: level is the repetition level, repeated the definition level.
	 */
	public void assignPaths(int level, int repeated, String[] sigPath, String[] namePath, int[] indexPath,
			ArrayList<SchemaTreeNode> optionalPath, ArrayList<SchemaTreeNode> parentPath, ArrayList<SchemaTreeNode> stdNamePath)
			throws Exception
	{
		// The arrays are stored as given, not copied, so a caller that later changes one changes
		// this node's paths.
		this.repetitionLevel = level;
		this.definitionLevel = repeated;
		this.fieldPath = sigPath;
		this.namePath = namePath;
		this.indexFieldPath = indexPath;
	}

	/**
	 * The repeated node that owns repetition level r: this node or an ancestor.
	 */
	SchemaTreeNode getParentFor(int r) throws Exception
	{
		// A node owns level r only when its own repetition level is r and it is REPEATED;
		// otherwise the search climbs while the parent's definition level is at least r, and fails
		// at the root or below r.
		if (repetitionLevel == r && getElement().hasRepetition(DictionaryEntry.REPEATED))
			return this;
		if (parent != null && parent.getDefinitionLevel() >= r)
			return parent.getParentFor(r);
		throw new Exception("no parent(" + r + ") for " + Arrays.toString(fieldPath));
	}

	abstract SchemaLeaf lastLeaf();

	abstract SchemaLeaf firstLeaf();
}
