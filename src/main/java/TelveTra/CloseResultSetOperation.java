package TelveTra;

/**
 * parquetadoCloseResultSet: when a result set closes, lets go of what its query kept between
 * pages: every value of the "statestore" request object, and of the store named by each
 * iteratorid input, is closed (or disposed) and the store is emptied.
 */
public class CloseResultSetOperation implements Operation
{
	@Override
	public void execute(InputConfig config) throws ProcessingException
	{
		Exception failure = dispose(config.getAttribute("statestore"));
		for (int i = 0; i < config.getInputCount("iteratorid"); i++)
		{
			Exception e = dispose(config.getAttribute(config.getInputAt("iteratorid", i)));
			// The first failure is kept, and later stores are still disposed.
			failure = failure == null ? e : failure;
		}
		if (failure != null)
			throw new ProcessingException("", StringUtils2.errorMessage(failure), failure);
	}

	/** Closes the values of a state store and empties it; the first failure is given back after all are closed. */
	private static Exception dispose(Object store)
	{
		// Anything not a StateStore, null included, is left alone.
		if (!(store instanceof StateStore))
			return null;
		StateStore values = (StateStore) store;
		Exception failure = null;
		for (String key : values.keys())
		{
			// Removed before closing, so a value that fails to close is still gone from the store.
			Object value = values.remove(key);
			try
			{
				// A value that is both AutoCloseable and Disposable is only closed.
				if (value instanceof AutoCloseable)
					((AutoCloseable) value).close();
				else if (value instanceof Disposable)
					((Disposable) value).dispose();
			}
			catch (Exception e)
			{
				failure = failure == null ? e : failure;
			}
		}
		return failure;
	}
}
