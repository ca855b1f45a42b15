package TelveTra;

/**
 * An access rule of a script (from the roles and users of its rsb:info): the current user passes
 * when named in users ("*" admits any authenticated user) or holding one of the roles.
 */
class Condition
{
	/** 0 for an access rule, the only kind a script keeps. */
	public int type = 0;
	/** Whether the rule leaves the script open to anyone. */
	public boolean publicAccess = false;
	private final String roles;
	private final String users;
	private String sourcePath;

	public Condition(String roles, String users, String sourcePath)
	{
		this.roles = roles;
		this.users = users;
		this.sourcePath = sourcePath;
	}

	public boolean evaluate(RequestContext context)
	{
		UserContext user = ContextHolder2.current();
		// With no current user, nobody passes, whatever the rule holds.
		if (user == null || user.getUser() == null)
			return false;
		String[] names = Base64Codec.split(users, ",", true, false);
		// Users are checked before roles; "*" admits only an authenticated user, and names compare
		// ignoring case.
		for (int i = 0; i < names.length; i++)
			if ((names[i].equals("*") && user.isAuthenticated()) || names[i].equalsIgnoreCase(user.getUser()))
				return true;
		String[] list = Base64Codec.split(roles, ",", true, false);
		// Role names are handed to the user as written.
		for (int i = 0; i < list.length; i++)
			if (user.isInRole(list[i]))
				return true;
		return false;
	}

	public String getMessage()
	{
		return "Access to " + sourcePath + " is limited to" + (StringUtils.isEmpty(users) ? "" : " the users " + users)
				+ (StringUtils.isEmpty(roles) ? "" : " the roles " + roles) + ".";
	}

	public String getDetail()
	{
		// A missing list shows as empty.
		return "roles=" + (roles == null ? "" : roles) + "; users=" + (users == null ? "" : users);
	}

	public void setSourcePath(String sourcePath)
	{
		this.sourcePath = sourcePath;
	}
}
