package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source over an engine connection: opening it connects (checking its URI), closing it
 * ends the connection; it keeps the standard procedures and the listeners it is given.
 */
class HolderDataSource implements ColumnType
{
	private final ConnectionHolder holder;
	/**
	 * Both lists are returned live, so callers see and change the same lists.
	 */
	private final List<FunctionImpl> procedures = new ArrayList<FunctionImpl>();
	private final List<ResultData> listeners = new ArrayList<ResultData>();

	HolderDataSource(ConnectionHolder holder)
	{
		this.holder = holder;
	}

	public ConnectionHolder getHolder()
	{
		return holder;
	}

	public void open() throws Exception
	{
		// The connection is made only on open, not on construction.
		holder.connect();
	}

	public void close() throws Exception
	{
		holder.close();
	}

	public void addProcedure(FunctionImpl procedure) throws Exception
	{
		procedures.add(procedure);
	}

	public List<FunctionImpl> getProcedures()
	{
		return procedures;
	}

	public void addListener(ResultData listener)
	{
		listeners.add(listener);
	}

	public List<ResultData> getListeners()
	{
		return listeners;
	}
}
