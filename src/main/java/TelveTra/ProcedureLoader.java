package TelveTra;

/**
 * Loads a procedure class that no table registers, by its class name, through the thread's class
 * loader (then this one's); null when there is no such class.
 */
class ProcedureLoader
{
	public static Class load(String procName)
	{
		if (procName == null || procName.length() == 0)
			return null;
		ClassLoader[] loaders = { Thread.currentThread().getContextClassLoader(), ProcedureLoader.class.getClassLoader() };
		for (int i = 0; i < loaders.length; i++)
		{
			if (loaders[i] == null)
				continue;
			try
			{
				return Class.forName(procName, false, loaders[i]);
			}
			catch (ClassNotFoundException | LinkageError e)
			{
				// not known to this loader
			}
		}
		return null;
	}
}
