package TelveTra;

/**
 * The action of ALTER TABLE ... ADD: the columns it adds, in statement order.
 */
public interface AddColumnStatement
{
	/**
	 * Returns column definitions, in the order the statement lists them.
	 */
	CloneableList<ColumnDefinition> getColumns();
}
