package TelveTra;

import java.io.IOException;

/**
 * Resolves type names to the classes of one jar file.
 */
class JarResolver implements Resolver
{
	private final String location;
	private final ClassLoader loader;

	public JarResolver(String location, JarLoader jarLoader) throws IOException
	{
		this.location = location;
		// The jar is opened at construction; a missing file throws IOException here.
		this.loader = jarLoader.load(location);
	}

	/** A jar has no nested places: every name resolves in the jar itself. */
	@Override
	public Resolver navigate(String data) throws ProcessingException
	{
		return this;
	}

	/** The class of a name in the jar, or null when the jar does not hold it. */
	@Override
	public ResolvedItem resolveIndexed(String name, int index) throws ProcessingException
	{
		try
		{
			ResolvedItem item = new ResolvedItem();
			// true runs the class's static initializers during lookup.
			item.type = Class.forName(name, true, loader);
			return item;
		}
		catch (ClassNotFoundException | LinkageError e)
		{
			// LinkageError includes a failing static initializer, so a class that is present but
			// cannot load or link also gives null.
			return null;
		}
	}

	public String getLocation()
	{
		return location;
	}
}
