package TelveTra;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide tables: the settings every connection starts from, and the procedure classes
 * registered by name.
 */
public final class ProcedureMap
{
	/** Settings for the whole process (names ignore case). */
	public static final ConnectionHolder settings = new ConnectionHolder(new Hashtable<String, String>());

	public static final ConnectionHolder defaults = settings;

	public static final ConnectionHolder shared = settings;

	/** Procedure classes registered by procedure name. */
	public static final Map<String, Class> procedures = new ConcurrentHashMap<String, Class>();

	private ProcedureMap()
	{
	}
}
