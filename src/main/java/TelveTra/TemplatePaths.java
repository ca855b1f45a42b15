package TelveTra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Finding the template an rsb:render names: path resolution, "~" for the application root, the
 * compiled templates of the registry, and the loaded template files (kept while unchanged).
 * StringUtils gives these under its own names.
 */
class TemplatePaths
{
	/** Loaded templates by name: {file, modified time, template}. */
	private static final Hashtable<String, Object[]> LOADED = new Hashtable<String, Object[]>();

	/** A path with "~" expanded, else absolute as given, else under baseDir. */
	public static String resolvePath(RequestContext context, String baseDir, String path)
	{
		if (path == null)
			return null;
		// Any '~' makes the path expand against the application root, and baseDir is then ignored
		// even when the result is relative.
		if (path.indexOf('~') != -1)
			return expandVariables(context, path);
		// With no baseDir a relative path is returned unchanged.
		if (baseDir == null || new File(path).isAbsolute())
			return path;
		return new File(baseDir, path).getPath();
	}

	/** The template an input item names under that name (an alias), else the name with '/' separators. */
	public static String resolveTemplateName(String name, ParameterMap item)
	{
		if (name == null)
			return null;
		// An empty alias counts as none.
		String alias = item == null ? null : item.getString(name, false);
		// Backslashes become '/', so "a\t.rsb" and "a/t.rsb" name the same template.
		return alias != null && alias.length() > 0 ? alias : name.trim().replace('\\', '/');
	}

	/**
	 * "~" stands for the application root: the context's "approot" request object when set, else
	 * the folder of the running script, else the working folder.
	 */
	public static String expandVariables(RequestContext context, String value)
	{
		if (value == null)
			return null;
		Object root = context == null ? null : context.getAttribute("approot");
		if (root == null && context != null && context.source != null)
			root = context.source.baseDirectory;
		if (root == null)
			root = System.getProperty("user.dir");
		// A trailing slash is dropped so that "~/t.rsb" under root "C:\app\" gives "C:/app/t.rsb"
		// and not a doubled slash.
		String r = root.toString().replace('\\', '/');
		if (r.endsWith("/"))
			r = r.substring(0, r.length() - 1);
		// Every '~' is replaced, not only a leading one.
		return StringUtils.normalize(value.replace("~", r));
	}

	/**
	 * A compiled template: a Template class the registry knows (category 5) under the name, under
	 * the name relative to baseDir, or under the file name without its extension; null if none.
	 */
	public static Template findCompiled(RequestContext context, String name, String baseDir) throws ProcessingException
	{
		if (context == null || context.getRegistry() == null || name == null)
			return null;
		String normal = StringUtils.normalize(name);
		String base = baseDir == null ? null : StringUtils.normalize(baseDir) + "/";
		String file = new File(normal).getName();
		int dot = file.lastIndexOf('.');
		// Keys are tried in order. For the name /a/b/t.rsb and the baseDir /a they are /a/b/t.rsb,
		// b/t.rsb, then t. A file name whose only dot is at the start keeps its whole name.
		String[] keys = { normal, base != null && normal.startsWith(base) ? normal.substring(base.length()) : null, dot > 0 ? file.substring(0, dot) : file };
		for (int i = 0; i < keys.length; i++)
		{
			ClassEntry entry = keys[i] == null ? null : context.getRegistry().lookup(keys[i], 5);
			// Entries that are not Template classes are skipped, so a later key can still match.
			if (entry == null || entry.type == null || !Template.class.isAssignableFrom(entry.type))
				continue;
			try
			{
				// A new instance is made on every call, and the class needs a no-argument
				// constructor that reflection can reach.
				return (Template) entry.type.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new ProcessingException("rsb:render", "The compiled template '" + name + "' could not be created: " + ExceptionUtil.getMessage(e), e);
			}
		}
		return null;
	}

	/**
	 * The template at path: a class-path resource of that name, else the file (relative to
	 * baseDir when not found as given), kept under name and read again when the file changes; null when neither exists.
	 */
	public static Template findTemplate(RequestContext context, String path, String baseDir, String name) throws ProcessingException
	{
		if (path == null)
			return null;
		// A class-path resource wins over a file of the same path; it is read anew on each call
		// and never kept in LOADED.
		InputStream in = context == null ? null : context.openStream(path);
		if (in != null)
		{
			FileTemplate t = new FileTemplate(path, baseDir);
			try (InputStream s = in)
			{
				t.initialize(baseDir, path, new String(s.readAllBytes(), StandardCharsets.UTF_8), null, null);
			}
			catch (IOException e)
			{
				throw new ProcessingException("rsb:parse", "The template '" + name + "' could not be read: " + ExceptionUtil.getMessage(e), e);
			}
			return t;
		}
		File f = new File(path);
		// baseDir is tried only for a relative path that is not a file as given.
		if (!f.isFile() && !f.isAbsolute() && baseDir != null)
			f = new File(baseDir, path);
		if (!f.isFile())
			return null;
		// The key joins the name and the absolute path, so one file looked up under two names is
		// kept twice.
		String key = (name == null ? path : name) + "|" + f.getAbsolutePath();
		Object[] kept = LOADED.get(key);
		// A kept template is reused only while the file's modification time is unchanged.
		if (kept != null && ((Long) kept[0]).longValue() == f.lastModified())
			return (Template) kept[1];
		FileTemplate t = new FileTemplate(f.getPath());
		// If load throws, nothing is stored for this key.
		t.load();
		LOADED.put(key, new Object[] { Long.valueOf(f.lastModified()), t });
		return t;
	}
}
