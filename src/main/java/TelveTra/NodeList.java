/*
 * Interior schema tree node that keeps its children in insertion order and indexes them by element
 * name. assignPaths runs top-down. After the base class records this node's paths, each child gets
 * copies extended by its own name and index, with an adjusted level and counter, and recurses in
 * the same way.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;

public class NodeList extends SchemaTreeNode
{
	private HashMap<String, SchemaTreeNode> byName;
	private ArrayList<SchemaTreeNode> children;
	private int count;

	NodeList(SchemaContext outer, NodeList parent, int index)
	{
		super(outer, parent, index);

		this.byName = new HashMap<String, SchemaTreeNode>();
		this.children = new ArrayList<SchemaTreeNode>();
		this.count = 0;
	}

	void add(SchemaTreeNode node)
	{
		this.children.add(node);
		// A second child with the same name replaces the first in the name index, while both stay
		// in children and count grows.
		this.byName.put(node.getElement().getName(), node);
		this.count++;
	}

	@Override
	SchemaLeaf lastLeaf()
	{
		return this.children.size() > 0 ? this.children.get(this.children.size() - 1).lastLeaf() : null;
	}

	@Override
	SchemaLeaf firstLeaf()
	{
		// Needs at least one child; unlike lastLeaf, an empty list is not mapped to null.
		SchemaTreeNode child = children.get(0);

		return child.firstLeaf();
	}

	public SchemaTreeNode get(int index)
	{
		return this.children.get(index);
	}

	private String[] copyStrings(String[] values, int dstLength)
	{
		String[] result = new String[dstLength];

		for (int lcv = 0; lcv < values.length; lcv++)
		{
			result[lcv] = values[lcv];
		}

		return result;
	}

	private int[] copyInts(int[] values, int dstLength)
	{
		int[] result = new int[dstLength];

		for (int lcv = 0; lcv < values.length; lcv++)
		{
			result[lcv] = values[lcv];
		}

		return result;
	}

	@Override
	public void assignPaths(int level, int repeated, String[] sigPath, String[] namePath, int[] indexPath,
			ArrayList<SchemaTreeNode> optionalPath, ArrayList<SchemaTreeNode> parentPath, ArrayList<SchemaTreeNode> stdNamePath)
			throws Exception
	{
		super.assignPaths(level, repeated, sigPath, namePath, indexPath, optionalPath, parentPath, stdNamePath);

		for(SchemaTreeNode child : this.children) {
		String[] sigPathCopy = copyStrings(sigPath, sigPath.length + 1);
  		int[] indexPathCopy = copyInts(indexPath, indexPath.length + 1);
  		sigPathCopy[sigPath.length] = child.getElement().getName();
  		indexPathCopy[indexPath.length] = child.getIndex();

  		ArrayList<SchemaTreeNode> optionalPathCopy;

  		// Only a repeated child gets a fresh optional path with itself appended; any other child
  		// shares the parent's list unchanged.
  		if(child.getElement().hasRepetition(DictionaryEntry.REPEATED)) {
   			optionalPathCopy = new ArrayList();

   			for(int i = 0; i < optionalPath.size(); ++i) {
    			optionalPathCopy.add(optionalPath.get(i));
   			}

   			optionalPathCopy.add(child);
  		} else {
   			optionalPathCopy = optionalPath;
  		}

  		ArrayList<SchemaTreeNode> parentPathCopy = new ArrayList();
  		ArrayList<SchemaTreeNode> stdNamePathCopy = new ArrayList();

  		for(int i = 0; i < parentPath.size(); ++i) {

   			parentPathCopy.add(parentPath.get(i));

   			// A repeated entry and the entry right after it stay in the parent path but are left
   			// out of the name path. For [root, list (repeated), element, leaf], the name path gets
   			// [root, leaf].
   			if(!(parentPath.get(i).getElement() instanceof DictionaryPageIndex) && StringUtils2.equalsIgnoreCase(DictionaryEntry.nameOf(parentPath.get(i).getElement().getRepetition()), "repeated")) {

    		if(i + 1 < parentPath.size()) {
     			parentPathCopy.add(parentPath.get(i + 1));
    		}
    		i++;
    		continue;

   			}
   			stdNamePathCopy.add(parentPath.get(i));
  		}

		// Requires a non-empty parent path. The child joins the name path unless the last parent
		// is itself repeated.
		SchemaTreeNode lastItem=parentPath.get(parentPath.size() - 1);
		if (!(lastItem.getElement() instanceof DictionaryPageIndex)
				&& StringUtils2.equalsIgnoreCase(DictionaryEntry.nameOf(lastItem.getElement().getRepetition()), "repeated")) {
			//nessuna aggiunta
		} else {
			stdNamePathCopy.add(child);
		}
		parentPathCopy.add(child);

  		// The first name-path entry is dropped, so names start below it.
  		String[] namePathCopy = new String[stdNamePathCopy.size() - 1];

  		for(int i = 1; i < stdNamePathCopy.size(); ++i) {
   			namePathCopy[i - 1] = stdNamePathCopy.get(i).getPathName();
  		}

  		// The level grows by one for a repeated child, and the second counter grows for any child
  		// that is not required.
  		child.assignPaths(child.getElement().hasRepetition(DictionaryEntry.REPEATED) ? level + 1: level,
    		!child.getElement().hasRepetition(DictionaryEntry.REQUIRED) ? repeated + 1 : repeated,
    		sigPathCopy, namePathCopy, indexPathCopy, optionalPathCopy, parentPathCopy, stdNamePathCopy);
		}

	}

	public int size()
	{
		return this.count;
	}
}
