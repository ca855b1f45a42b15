package TelveTra;

/**
 * The names one script keyword may be written under ("script", "rsb:script", ...). The first is
 * the plain name.
 */
class MatchNames
{
	private final String[] names;

	public MatchNames(String... names)
	{
		// names[0] is the plain name and the fallback of every lookup, so at least one name must
		// be given.
		this.names = names;
	}

	/** The element's own name when it is one of these, else the plain name. */
	public String nameOf(Element element)
	{
		// A null element, or an unlisted name, gives names[0].
		if (element != null)
			for (int i = 0; i < names.length; i++)
				if (names[i].equals(element.getName()))
					return names[i];
		return names[0];
	}

	/**
	 * matchName, resolveName, nameFor, match and lookup all give the same result as nameOf.
	 */
	public String matchName(Element element)
	{
		return nameOf(element);
	}

	public String resolveName(Element element)
	{
		return nameOf(element);
	}

	public String nameFor(Element element)
	{
		return nameOf(element);
	}

	public String match(Element element)
	{
		return nameOf(element);
	}

	public String lookup(Element element)
	{
		return nameOf(element);
	}

	/** The name under a prefix: "" gives "script", "rsb" gives "rsb:script" when that is listed. */
	public String nameFor(String prefix)
	{
		if (prefix != null && prefix.length() > 0)
			for (int i = 0; i < names.length; i++)
				if (names[i].equals(prefix + ":" + names[0]))
					return names[i];
		return names[0];
	}

	public boolean matches(String name)
	{
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(name))
				return true;
		return false;
	}

	/** Another keyword under the prefix of elementName: ("rsb:script", "info") gives "rsb:info". */
	public static String qualify(String elementName, String keyword)
	{
		// With a null name or no colon, the keyword comes back as given: ("script", "info") gives
		// "info".
		int colon = elementName == null ? -1 : elementName.indexOf(':');
		return colon < 0 ? keyword : elementName.substring(0, colon + 1) + keyword;
	}
}
