/*
 * A JTable that shows property rows beside a companion RowTable. build creates a selection model
 * the two tables share, registers renderers and editors keyed by ColumnModel.class and
 * CellEditor.class, and installs a PropertyTableModel over the row table. setColumnModel has to
 * run before build, and build before any method that uses the fields it creates. Row values and
 * items are read and written through the column model.
 */
package TelveTra;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class SpsTable extends JTable {
	protected ColumnModel columnModel;
	private PropertyTableModel tableModel;

	private SelectionModel selectionModel;
	private RowTable rowTable;
	private ShadedRowRenderer labelRenderer;
	private CellEditor cellEditor;

    public SpsTable() {
		super();
	}

    public void setColumnModel(ColumnModel columnModel) {
		this.columnModel = columnModel;
	}

	public void build() {
		selectionModel = new SelectionModel();
		rowTable = new RowTable(this);
		rowTable.setModel(columnModel);
		rowTable.init();
		
		rowTable.setSelectionModel(selectionModel);

		this.setDefaultRenderer(ColumnModel.class, rowTable);
		this.setDefaultEditor(ColumnModel.class, new ColumnRenderer(this));

		labelRenderer = new ShadedRowRenderer(this);

		this.setDefaultRenderer(CellEditor.class, labelRenderer);
		cellEditor = new CellEditor(this);
		this.setDefaultEditor(CellEditor.class, cellEditor);

		tableModel = new PropertyTableModel(this, rowTable);

		this.setModel(tableModel);
		this.setShowGrid(false);

		// With no header, and the row height raised by one and copied to rowTable, rows of the two
		// tables line up.
		this.setTableHeader(null);
		this.setSelectionModel(selectionModel.getListSelectionModel());
		this.setRowHeight(this.getRowHeight() + 1);
		rowTable.setRowHeight(this.getRowHeight());
	}

	public void selectRow(int row) {
		rowTable.setSelectionRow(row);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// These fields are null while the JTable constructor calls updateUI and until build runs,
		// which is why they are checked.
		if (rowTable != null) {
			rowTable.updateUI();
		}
		if (labelRenderer != null) {
			labelRenderer.updateUI();
		}
	}

	public void forwardMouseEvent(MouseEvent e) {
		// Subtracts the left edge of cell (0, 0) so the x coordinate is relative to rowTable; y is
		// passed through unchanged.
		Rectangle rectangle = getCellRect(0, 0, true);
		MouseEvent event = new MouseEvent(rowTable, e.getID(), e.getWhen(),
				e.getModifiers(), (int) (e.getX() - rectangle.getX()), e.getY(),
				e.getClickCount(), e.isPopupTrigger());
		rowTable.dispatchEvent(event);
	}

	public void refresh(boolean propertiesOnly) {
		if (tableModel != null) {
			tableModel.fireTableDataChanged();
		}

		int rowIndex = selectionModel.getLeadSelectionRow();
		// A lead row of -1 means nothing is selected, and no row is refreshed. propertiesOnly is
		// inverted before it is passed on.
		if (rowIndex > -1) {
			columnModel.refreshRow(rowIndex, !propertiesOnly);
		}
	}

	public void setTableData(TableData tableData) {
		tableModel.setEditListener(tableData);
	}

	public void setEditListener(EditListener listener) {
		cellEditor.setEditListener(listener);
	}

	public Object getRowValue(int rowIndex) {
		return columnModel.getValue(rowIndex);
	}

	public void setRowValue(int rowIndex, Object value) {
		columnModel.setValue(rowIndex, value);
	}

	public Object getRowItem(int rowIndex) {
		return columnModel.getItem(rowIndex);
	}
}
