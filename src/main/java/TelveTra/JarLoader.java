package TelveTra;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Opens a jar file as a class loader whose parent is the driver's own loader.
 */
class JarLoader
{
	public ClassLoader load(String jarPath) throws IOException
	{
		File jar = new File(jarPath);
		// A missing path and a directory both fail here, before any loader is made.
		if (!jar.isFile())
			throw new IOException("The file " + jarPath + " does not exist.");
		return new URLClassLoader(new URL[] { jar.toURI().toURL() }, JarLoader.class.getClassLoader());
	}
}
