package TelveTra;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * One name the registry knows: its category (1 operation, 2 formatter, 3 item formatter, 4 feed
 * formatter, 5 compiled script) and its class, null where the class is not in this build.
 */
class ClassEntry
{
	public final String name;
	public final int category;
	public final Class type;

	public ClassEntry(String name, int category, Class type)
	{
		this.name = name;
		this.category = category;
		this.type = type;
	}

	/**
	 * A public static method of the class by name (ignoring case) that takes as many String
	 * arguments as given, or a single String[]; null when there is none.
	 */
	public Method findMethod(String methodName, String[] args)
	{
		// A null args matches only methods with no parameters.
		int count = args == null ? 0 : args.length;
		// type must not be null here, so an entry whose class is missing from the build cannot be
		// searched.
		Method[] methods = type.getMethods();
		Method array = null;
		for (int i = 0; i < methods.length; i++)
		{
			Method m = methods[i];
			if (!Modifier.isStatic(m.getModifiers()) || !m.getName().equalsIgnoreCase(methodName))
				continue;
			Class[] p = m.getParameterTypes();
			boolean fits = p.length == count;
			for (int k = 0; fits && k < p.length; k++)
				fits = p[k] == String.class;
			if (fits)
				return m;
			// An exact String match anywhere wins over a String[] method. Among several String[]
			// methods, the first in getMethods order, which is unspecified, is kept.
			if (array == null && p.length == 1 && p[0] == String[].class)
				array = m;
		}
		return array;
	}
}
