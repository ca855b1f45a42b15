package TelveTra;

import java.util.Vector;

/**
 * A node of a parsed XML document: the qualified name, namespace, attributes in document order,
 * child elements, text content, and the handler the script engine built for it.
 */
class Element
{
	public String name;
	public String localName;
	public String namespace;
	/**
	 * This holds Attribute objects in document order.
	 */
	public Vector attributes = new Vector();
	public StringBuilder content = new StringBuilder();
	/** The handler built for this element by ElementUtils, or null. */
	public Object handler;
	/** Set once ElementUtils has built (or declined to build) the handler. */
	public boolean initialized;
	/** "path:line" of the start tag, for messages. */
	public String location;
	public ScriptFile file;
	private Vector children = new Vector();
	private Element parent;
	private Vector links = new Vector();

	public Element(String name, String localName, String namespace, Element parent, ScriptFile file, int line)
	{
		this.name = name;
		this.localName = localName;
		this.namespace = namespace;
		this.parent = parent;
		this.file = file;
		// Without a file path the location is just ":line", e.g. ":12".
		this.location = (file == null || file.path == null ? "" : file.path) + ":" + line;
	}

	public String getName()
	{
		return name;
	}

	public String getLocalName()
	{
		return localName;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public Element getParent()
	{
		return parent;
	}

	public Vector getChildren()
	{
		return children;
	}

	public int childCount()
	{
		return children.size();
	}

	public void addChild(Element child)
	{
		// A child is listed only once, but its parent is always set to this element. It is not
		// removed from a former parent's list.
		if (!children.contains(child))
			children.addElement(child);
		child.parent = this;
	}

	public void removeChild(Element child)
	{
		// The child keeps its parent reference after removal.
		children.removeElement(child);
	}

	/** The text content, entities decoded. */
	public String getText()
	{
		return content.toString();
	}

	/** The value of an attribute by qualified name, or null. */
	public String getAttribute(String attrName)
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			Attribute a = (Attribute) attributes.elementAt(i);
			// Names match exactly and case-sensitively; the first match wins.
			if (a.name.equals(attrName))
				return a.value;
		}
		return null;
	}

	/** Records an element that is tied to this one (a fallback branch following it). */
	public void link(Element other)
	{
		// The same element may be linked more than once.
		links.addElement(other);
	}
}
