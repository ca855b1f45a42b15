package TelveTra;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML text read into a tree and walked by XPath (/Field/Customization/ArrayOfProperty,
 * /Property[2]/Name): select makes the node a path leads to the current one, getChildCount and
 * getValue read it. In strict mode a text that is not well-formed XML is an error; otherwise it
 * reads as an empty document, where no path exists.
 */
public class XmlDocument
{
	private Document document;

	private Node current;

	private boolean strict;

	/** A document over xml (null: none yet, see load), read for owner (the component that asks; not consulted). */
	public XmlDocument(String xml, Object owner)
	{
		// A null xml leaves no document until load is called.
		if (xml != null)
		{
			// strict is still false here, so malformed xml given to the constructor never throws.
			// Call setStrict and then load for strict reading.
			load(xml);
		}
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	/** Reads xml; the document element becomes the current node. */
	public void load(String xml)
	{
		// Cleared first, so a failed load leaves nothing of the previous document.
		document = null;
		current = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Secure processing bounds the parser's resource use, and entity references are not
			// expanded into the tree.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setExpandEntityReferences(false);
			// Null reads as empty text, which is not well-formed and fails like any bad XML.
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml == null ? "" : xml)));
			current = document.getDocumentElement();
		}
		catch (Exception e)
		{
			if (strict)
			{
				throw new ArchiveException(e, 101, "The XML is not well formed: " + e.getMessage());
			}
		}
	}

	private Node find(String xpath)
	{
		if (document == null)
		{
			return null;
		}
		try
		{
			// The context is always the document, so a path is never relative to the current node.
			return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
		}
		catch (XPathExpressionException e)
		{
			// A bad expression is an error even when not strict.
			throw new ArchiveException(e, 102, "Invalid XPath '" + xpath + "'.");
		}
	}

	public boolean exists(String xpath)
	{
		return find(xpath) != null;
	}

	/** Makes the node xpath leads to the current one; a path that leads nowhere is an error. */
	public void select(String xpath)
	{
		Node node = find(xpath);
		if (node == null)
		{
			throw new ArchiveException(103, "No element matches the XPath '" + xpath + "'.");
		}
		current = node;
	}

	/** The number of child elements of the current node. */
	public int getChildCount()
	{
		int count = 0;
		for (Node child = current == null ? null : current.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				count++;
			}
		}
		return count;
	}

	/** "XContents": the text of the current node; any other name: its attribute of that name ("" when absent). */
	public String getValue(String name)
	{
		if (current == null)
		{
			return "";
		}
		if ("XContents".equalsIgnoreCase(name))
		{
			// The text of all descendants joined together, not only the node's own text.
			return current.getTextContent();
		}
		// Element.getAttribute gives "" for an absent attribute; other node types have no
		// attributes here.
		return current instanceof Element ? ((Element) current).getAttribute(name) : "";
	}
}
