/*
 * Supplies the value-column editor for the property grid, choosing per row between a combo box and
 * a shared text field. It records the edited row and starting value, and reports row, old and new
 * value to an EditListener once an edit is committed.
 */
package TelveTra;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Edits the value column of the property grid: a SelectionComboBox where the property has
 * choices, else a text field. The edit listener hears each stored value.
 */
class CellEditor extends AbstractCellEditor implements TableCellEditor, ComboSelectionListener {
	private final SpsTable table;
	private final JTextField textField = new JTextField();
	private SelectionComboBox comboBox;
	private EditListener listener;
	/**
	 * Holds -1 until the first edit starts, and stopCellEditing notifies only when it is 0 or
	 * more.
	 */
	private int row = -1;
	private Object oldValue;

	public CellEditor(SpsTable table) {
		this.table = table;
		// Enter commits through stopCellEditing, so the listener is notified.
		textField.addActionListener(e -> stopCellEditing());
	}

	public void setEditListener(EditListener listener) {
		this.listener = listener;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.row = row;
		this.oldValue = value;
		Object item = this.table.getRowItem(row);
		// Rows without a PropertyNameCell, or with null choices, use the text field.
		String[] choices = item instanceof PropertyNameCell ? ((PropertyNameCell) item).getChoices() : null;
		if (choices != null) {
			// A new box is built for each edit; its row index lets onSelection ignore boxes left
			// over from earlier edits.
			comboBox = new SelectionComboBox(row, choices);
			if (value != null) {
				comboBox.setSelectedItem(value.toString());
			}
			comboBox.setListener(this);
			return comboBox;
		}
		// Clearing comboBox makes getCellEditorValue read the text field.
		comboBox = null;
		textField.setText(value == null ? "" : value.toString());
		return textField;
	}

	@Override
	public Object getCellEditorValue() {
		return comboBox != null ? comboBox.getSelectedValue() : textField.getText();
	}

	/** A pick in the list ends the edit at once. */
	@Override
	public void onSelection(SelectionComboBox box) {
		if (box == comboBox && box.index == row) {
			stopCellEditing();
		}
	}

	@Override
	public boolean stopCellEditing() {
		// The value, row and old value are captured before the super call, so the listener
		// receives the values of the edit being ended.
		Object newValue = getCellEditorValue();
		int editedRow = row;
		Object before = oldValue;
		boolean stopped = super.stopCellEditing();
		if (stopped && listener != null && editedRow >= 0) {
			listener.onEdit(editedRow, before, newValue);
		}
		return stopped;
	}
}
