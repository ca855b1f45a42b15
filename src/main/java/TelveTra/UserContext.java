package TelveTra;

import java.io.File;

/**
 * The user a script runs for: name, whether authenticated, roles, the resource asked for, the
 * status of the answer, and the folder user paths are relative to.
 */
class UserContext
{
	private final String user;
	private final boolean authenticated;
	private final String[] roles;
	private final File resource;
	private final String baseDirectory;
	/**
	 * One status per context, created with it and never replaced.
	 */
	private final ResponseStatus response = new ResponseStatus();

	public UserContext(String user, boolean authenticated, String roles, String resource, String baseDirectory)
	{
		this.user = user;
		this.authenticated = authenticated;
		this.roles = Base64Codec.split(roles, ",", true, false);
		this.resource = resource == null ? null : new File(resource);
		this.baseDirectory = baseDirectory;
	}

	public String getUser()
	{
		return user;
	}

	public boolean isAuthenticated()
	{
		return authenticated;
	}

	public boolean isInRole(String role)
	{
		// Case is ignored, so "Admin" matches "admin"; a null role never matches.
		for (int i = 0; i < roles.length; i++)
			if (roles[i].equalsIgnoreCase(role))
				return true;
		return false;
	}

	public File getResource()
	{
		return resource;
	}

	public ResponseStatus getResponse()
	{
		return response;
	}

	/** A path of the user's, against the base folder when it is relative. */
	public String resolvePath(String path)
	{
		// A null path, a missing base folder or an absolute path comes back unchanged.
		if (path == null || baseDirectory == null || new File(path).isAbsolute())
			return path;
		// For example, base "/srv" and path "a/b.txt" give "/srv/a/b.txt".
		return new File(baseDirectory, path).getPath();
	}
}
