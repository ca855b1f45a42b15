package TelveTra;

/**
 * The user the current thread runs scripts for, or null when there is none.
 */
class ContextHolder2
{
	private static final ThreadLocal<UserContext> CURRENT = new ThreadLocal<UserContext>();

	public static UserContext current()
	{
		return CURRENT.get();
	}

	public static void set(UserContext user)
	{
		// Null removes the entry instead of storing null, so nothing stays held for the thread.
		if (user == null)
			CURRENT.remove();
		else
			CURRENT.set(user);
	}
}
