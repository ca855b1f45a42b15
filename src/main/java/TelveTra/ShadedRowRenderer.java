/*
 * Renders table cells with a fixed light-gray background for rows the model reports as ShadedRow,
 * and with the table's own background otherwise.
 */
package TelveTra;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ShadedRowRenderer extends DefaultTableCellRenderer
{
	private SpsTable rowModel;

	public ShadedRowRenderer(SpsTable model)
	{
		this.rowModel = model;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (rowModel.getRowItem(row) instanceof RowTypes.ShadedRow)
		{
			setBackground(new Color(245, 245, 245));
			// Clearing isSelected makes the superclass keep the shaded background instead of the
			// selection colour, so shaded rows never look selected.
			isSelected = false;
		}
		else
		{
			// The same renderer instance paints every cell, so the background must be reset here
			// or the gray would carry over to later rows.
			setBackground(table.getBackground());
		}
		Component render = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		return render;
	}
}
