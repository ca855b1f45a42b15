package TelveTra;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

/**
 * Editor of the name column of the property grid. Clicks are passed to the tree so headings open
 * and close; a double click on an EditableName row edits its name, stored into the tree model.
 */
class ColumnRenderer extends DefaultCellEditor {
	private final SpsTable table;
	private int row = -1;

	public ColumnRenderer(SpsTable table) {
		super(new JTextField());
		this.table = table;
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
			// Forwarded before the edit check so a click opens or closes a heading even when it
			// does not start editing.
			table.forwardMouseEvent((MouseEvent) e);
		}
		return super.isCellEditable(e);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.row = row;
		Object item = this.table.getRowItem(row);
		// A row with no item is edited as empty text.
		return super.getTableCellEditorComponent(table, item == null ? "" : item.toString(), isSelected, row, column);
	}

	@Override
	public boolean stopCellEditing() {
		Object value = getCellEditorValue();
		// The value and path are read before stopping, since stopping tells the table the edit has
		// ended and the rows may change.
		TreePath path = table.columnModel.getPath(row);
		if (!super.stopCellEditing()) {
			return false;
		}
		if (path != null) {
			// The model stores the text only for EditableName rows.
			table.columnModel.valueForPathChanged(path, value);
		}
		return true;
	}
}
