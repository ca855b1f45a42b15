package TelveTra;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The rows of the property grid as a tree: group headings holding property rows. Row numbers are
 * those of the tree that shows the model (RowTable), so they follow what is expanded.
 */
class ColumnModel implements TreeModel {
	private final RowTypes.ShadedRow root;
	private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
	/**
	 * Without a view, every row lookup gives null.
	 */
	private JTree view;

	public ColumnModel(RowTypes.ShadedRow root) {
		this.root = root;
	}

	/** One heading with a row per property; a property's choices become its value list. */
	public static ColumnModel of(String title, DriverPropertyInfo[] properties) {
		RowTypes.ShadedRow heading = new RowTypes.ShadedRow(title);
		for (DriverPropertyInfo property : properties) {
			heading.add(new PropertyNameCell.FixedName(property.name, property.value, property.choices, property.description));
		}
		return new ColumnModel(heading);
	}

	/** The tree whose rows the row numbers count. */
	void setView(JTree view) {
		this.view = view;
	}

	/** The tree path of a row, or null past the last row. */
	TreePath getPath(int row) {
		// Row numbers count what the view shows, so they shift as headings open and close.
		return view == null ? null : view.getPathForRow(row);
	}

	/** The row's item, or null past the last row. */
	public Object getItem(int row) {
		TreePath path = getPath(row);
		return path == null ? null : path.getLastPathComponent();
	}

	public Object getValue(int row) {
		Object item = getItem(row);
		// Every row item is a PropertyNameCell; a null item gives a null value.
		return item == null ? null : ((PropertyNameCell) item).getValue();
	}

	public void setValue(int row, Object value) {
		Object item = getItem(row);
		if (item == null) {
			// Also thrown while no view is set, since then no row is found.
			throw new IndexOutOfBoundsException("No row " + row + " in the property grid.");
		}
		((PropertyNameCell) item).setValue(value);
		fire(getPath(row), false);
	}

	/** Tells the tree that the row changed; withRows also that the rows below it may have. */
	public void refreshRow(int row, boolean withRows) {
		TreePath path = getPath(row);
		if (path != null) {
			fire(path, withRows);
		}
	}

	private void fire(TreePath path, boolean structure) {
		TreePath parent = path.getParentPath();
		TreeModelEvent event;
		// The root has no parent to name it as a child, so a change to it is reported by its path
		// alone.
		if (structure || parent == null) {
			event = new TreeModelEvent(this, path);
		} else {
			Object node = path.getLastPathComponent();
			// Names the changed row by its index under its parent, as treeNodesChanged expects.
			event = new TreeModelEvent(this, parent, new int[] {getIndexOfChild(parent.getLastPathComponent(), node)}, new Object[] {node});
		}
		// Iterates over a copy so a listener can add or remove listeners while it is being told.
		for (TreeModelListener listener : new ArrayList<TreeModelListener>(listeners)) {
			if (structure) {
				listener.treeStructureChanged(event);
			} else {
				listener.treeNodesChanged(event);
			}
		}
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((PropertyNameCell) parent).rows.get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((PropertyNameCell) parent).rows.size();
	}

	@Override
	public boolean isLeaf(Object node) {
		// Only headings can hold rows; a heading with no rows still counts as a branch.
		return !(node instanceof RowTypes.ShadedRow);
	}

	/** A name typed into an EditableName row; other rows keep their names. */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		Object node = path.getLastPathComponent();
		if (node instanceof PropertyNameCell.EditableName) {
			((PropertyNameCell.EditableName) node).text = newValue == null ? "" : newValue.toString();
			fire(path, false);
		}
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// -1 for a null parent or child, as TreeModel asks.
		return parent == null || child == null ? -1 : ((PropertyNameCell) parent).rows.indexOf(child);
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}
}
