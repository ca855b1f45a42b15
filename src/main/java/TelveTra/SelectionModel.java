package TelveTra;

import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * One selection for the grid's tree and table: the tree's selection model, whose list selection
 * model the table uses. A row picked in the table selects the tree's path for that row.
 */
class SelectionModel extends DefaultTreeSelectionModel {
	/**
	 * Set by setTree; until then a table pick changes nothing.
	 */
	private JTree tree;
	/**
	 * True while one side is pushing its selection to the other, so the change that push sets off
	 * is not taken as a new pick.
	 */
	private boolean updating;

	public SelectionModel() {
		setSelectionMode(SINGLE_TREE_SELECTION);
		// Both models allow a single selection, so one table row maps to one tree path.
		listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listSelectionModel.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				selectFromRows();
			}
		});
	}

	void setTree(JTree tree) {
		this.tree = tree;
	}

	public ListSelectionModel getListSelectionModel() {
		return listSelectionModel;
	}

	/** The tree rewrites the list selection from its paths; that must not come back as a table pick. */
	@Override
	public void resetRowSelection() {
		// Skipped while a table pick is being applied, so the table's row selection stays as it
		// was picked.
		if (!updating) {
			updating = true;
			try {
				super.resetRowSelection();
			} finally {
				updating = false;
			}
		}
	}

	private void selectFromRows() {
		if (updating || tree == null) {
			return;
		}
		updating = true;
		try {
			int row = listSelectionModel.getLeadSelectionIndex();
			// A row with no tree path, a negative lead or an empty selection clears the tree
			// selection.
			TreePath path = row < 0 || listSelectionModel.isSelectionEmpty() ? null : tree.getPathForRow(row);
			if (path == null) {
				clearSelection();
			} else {
				setSelectionPath(path);
			}
		} finally {
			updating = false;
		}
	}
}
