/*
 * Wraps another cursor and passes each call straight to it, unchanged. A subclass overrides only
 * the calls it must alter and inherits the rest.
 */
package TelveTra;

/**
 * A cursor that hands every call on to another; subclasses change what they must.
 */
class DelegatingPlanNode implements PlanNode
{
	/**
	 * The wrapped cursor is protected, so subclass overrides can still reach it directly.
	 */
	protected final PlanNode plan;

	DelegatingPlanNode(PlanNode plan)
	{
		this.plan = plan;
	}

	public boolean isBeforeFirst() throws Exception
	{
		return plan.isBeforeFirst();
	}

	public boolean next() throws Exception
	{
		return plan.next();
	}

	public boolean wasNull(int column) throws Exception
	{
		return plan.wasNull(column);
	}

	/**
	 * Closing the wrapper also closes the wrapped cursor, so the wrapper owns it from construction
	 * on.
	 */
	public void close() throws Exception
	{
		plan.close();
	}

	public ColumnInfo2[] getColumns() throws Exception
	{
		return plan.getColumns();
	}

	public Object getObject(int column) throws Exception
	{
		return plan.getObject(column);
	}

	public Object getValue(int column, int type) throws Exception
	{
		return plan.getValue(column, type);
	}

	public int getColumnCount()
	{
		return plan.getColumnCount();
	}

	public int getRowCount() throws Exception
	{
		return plan.getRowCount();
	}

	public void setContext(CommandInfo command)
	{
		plan.setContext(command);
	}

	public boolean isOpen() throws Exception
	{
		return plan.isOpen();
	}
}
