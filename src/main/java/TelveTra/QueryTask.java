package TelveTra;

import java.util.Hashtable;
import java.util.List;

/**
 * A query against a data vendor that an operation runs in two steps: execute prepares it,
 * fetch reads its records. It holds what the query is about: the vendor, the operation's input,
 * the credential (the name the vendor knows the queried item by) and the filters.
 */
abstract class QueryTask
{
	protected final DataVendor vendor;

	protected final InputConfig config;

	/**
	 * Kept as given. Its type depends on the vendor.
	 */
	protected final Object credential;

	@SuppressWarnings("rawtypes")
	protected final Hashtable filters;

	@SuppressWarnings("rawtypes")
	protected QueryTask(DataVendor vendor, InputConfig config, Object credential, Hashtable filters)
	{
		this.vendor = vendor;
		this.config = config;
		this.credential = credential;
		// Kept as given, not copied, so later changes to the table reach the task.
		this.filters = filters;
	}

	public abstract void execute() throws Exception;

	/**
	 * Reads the records that execute prepared, so execute must run first.
	 */
	public abstract List<TelveTra.Record> fetch() throws CastException;
}
