package TelveTra;

/**
 * A column of a schema projection (ColumnProjector), numbered by its position among the
 * projection's columns in depth-first order. It belongs to no whole-file tree (NamingPolicy).
 */
class ColumnNode extends SchemaLeaf
{
	private final int columnIndex;

	ColumnNode(FieldSpec type, NodeList parent, int index, int columnIndex)
	{
		super(null, type, parent, index);
		// Counts only this projection's columns, not those of the whole file.
		this.columnIndex = columnIndex;
	}
}
