/*
 * Swing table model that shows property rows in two columns, name and value. The row count comes
 * from the RowTable, while values, edit rules and stored values go through the SpsTable. An
 * optional TableData, set through setEditListener, is told about each editability check.
 */
package TelveTra;

import javax.swing.table.AbstractTableModel;

class PropertyTableModel extends AbstractTableModel
{

	private SpsTable properties;
	private RowTable myrows;
	private TableData mypacket;
	
	public PropertyTableModel(SpsTable dataProvider, RowTable rows)
	{
		super();
		this.properties = dataProvider;
		this.myrows = rows;
	}
	
	public void setEditListener(TableData packet)
	{
		mypacket = packet;
	}
	
	@Override
	public int getRowCount()
	{
		return myrows.getRowCount();
	}
	
	@Override
	public int getColumnCount()
	{
		return 2;
	}
	
    @Override
    public String getColumnName(int column)
    {
    	return (column == 0) ? "Property Name" : "Property Value";
    }


    @Override
    public Class getColumnClass(int columnIndex)
    {
    	// Column 0 reports ColumnModel as its class and every other column reports CellEditor,
    	// which lets JTable pick renderers and editors by class.
    	return (columnIndex == 0) ? ColumnModel.class : CellEditor.class;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
    	// Each editability query also sends the row's kind and its label to the edit listener,
    	// even when the queried column turns out not to be editable.
    	Object item = properties.getRowItem(row);
    	
    	if (item == null)
    		return false;
    	
    	boolean mine = false;
    	String disp = "";

    	if (item instanceof PropertyNameCell.FixedName )
    	{
    		mine = false;
            disp = ((PropertyNameCell.FixedName)item).label;

    	}
    	else if (item instanceof PropertyNameCell.EditableName)
    	{
            mine = true;
            disp = ((PropertyNameCell.EditableName)item).text;
    	}

    	if (mypacket != null)
    	{
    		mypacket.onCellEdit(mine, disp);
    	}

    	// Editable names allow editing the name column only; fixed names allow only the value
    	// column; heading rows neither.
    	return mine ? (column == 0 )
                       : (column == 1 && item instanceof PropertyNameCell.FixedName);
    }

    @Override
    public Object getValueAt(int row, int column)
    {
    	// Only the value column is taken from the properties
    	if (column == 1)
    	{
			// Column 0 always yields null, so names are never read through this model.
			return properties.getRowValue(row);
		}
    	else
    	{
    		return null;
    	}
    }


    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // Only values are stored back
        if (column == 1)
        {
			properties.setRowValue(row, value);
        }
    }
}
