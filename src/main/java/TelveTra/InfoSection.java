package TelveTra;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The rsb:info element: builds the script's DataInfo from its attributes and from its input, attr
 * and output children.
 */
class InfoSection implements ElementContainer
{
	static final MatchNames NAMES = new MatchNames("info", "rsb:info", "api:info", "arc:info");
	private final DataInfo info;

	public InfoSection(Element element)
	{
		// A null file leaves the info with no source path.
		info = new DataInfo(NAMES.nameOf(element), element.file == null ? null : element.file.path);
		// Attributes are copied with their names as given, unlike a child's, which are trimmed and
		// lower-cased.
		for (Enumeration e = element.attributes.elements(); e.hasMoreElements();)
		{
			Attribute a = (Attribute) e.nextElement();
			info.setAttribute(a.getName(), a.getValue());
		}
	}

	/** An input, attr or output child declares one entry; "desc" is read as "description". */
	@Override
	public void addChild(Element element) throws ProcessingException
	{
		String kind = element.getLocalName();
		if (!kind.equals("input") && !kind.equals("attr") && !kind.equals("output"))
			throw new ConfigException(NAMES.nameOf(null), "<" + element.getName() + "> can not be used in " + NAMES.nameOf(null) + ".", element);
		Hashtable<String, String> attrs = new Hashtable<String, String>();
		for (Enumeration e = element.attributes.elements(); e.hasMoreElements();)
		{
			Attribute a = (Attribute) e.nextElement();
			// " Name " and "NAME" both become "name"; of two that become the same key, the later
			// one wins.
			String key = a.getName().trim().toLowerCase();
			attrs.put(key.equals("desc") ? "description" : key, a.getValue());
		}
		// A child without a name is refused before anything of it is declared.
		if (attrs.get("name") == null)
			throw new ConfigException(NAMES.nameOf(null), "The " + kind + " has no name.", element);
		info.declare(kind, attrs);
	}

	public DataInfo getInfo()
	{
		return info;
	}
}
