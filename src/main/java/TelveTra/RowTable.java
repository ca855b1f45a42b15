package TelveTra;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree that draws the name column of the property grid: one tree as tall as the table,
 * painted shifted so that the row being rendered shows in the cell.
 */
class RowTable extends JTree implements TableCellRenderer {
	private final SpsTable table;
	private int visibleRow;

	public RowTable(SpsTable table) {
		// The cast selects the TreeModel constructor; a bare null would match several JTree
		// constructors.
		super((TreeModel) null);
		this.table = table;
	}

	/** Shows the headings with their handles, opens every heading, and keeps the grid's row count in step with what is expanded. */
	public void init() {
		setRootVisible(true);
		setShowsRootHandles(true);
		// Expanding a row adds its children to the row count, so this loop also opens the headings
		// below those just expanded.
		for (int row = 0; row < getRowCount(); row++) {
			expandRow(row);
		}
		// Added after the opening loop, so the initial expansion does not refresh the grid once
		// per row.
		addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				table.refresh(true);
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				table.refresh(true);
			}
		});
	}

	@Override
	public void setModel(TreeModel model) {
		super.setModel(model);
		if (model instanceof ColumnModel) {
			((ColumnModel) model).setView(this);
		}
	}

	@Override
	public void setSelectionModel(TreeSelectionModel model) {
		super.setSelectionModel(model);
		if (model instanceof SelectionModel) {
			((SelectionModel) model).setTree(this);
		}
	}

	/** The grid's rows follow the tree's height. */
	@Override
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		// Set only when the heights differ, so an equal height causes no further call on the
		// table.
		if (table != null && rowHeight > 0 && table.getRowHeight() != rowHeight) {
			table.setRowHeight(rowHeight);
		}
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		// The tree always starts at y 0 and spans the whole table, whatever bounds the cell is
		// given.
		super.setBounds(x, 0, w, table.getHeight());
	}

	@Override
	public void paint(Graphics g) {
		// Shifts the tree up by the rendered row's offset: row 3 at height 20 paints from y -60,
		// so that row fills the cell.
		g.translate(0, -visibleRow * getRowHeight());
		super.paint(g);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// Kept for paint, which runs after this returns.
		visibleRow = row;
		return this;
	}
}
