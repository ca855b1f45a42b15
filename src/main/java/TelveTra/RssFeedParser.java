/*
 * Turns RSS and Atom feeds into flat name/value maps. As the XML parser reports start tags, the
 * parser detects the feed kind from the first channel, feed or entry element; when an item or
 * entry closes, its subtree is flattened by emitNode into a map from outputSink.newItem and passed
 * to outputSink.output. Elements directly under the container go to the sink's info parameters
 * instead. Error state, a stop flag and an item limit are shared across calls, and once any of
 * them trips, later input is ignored. parseFeed flattens a complete document in one pass without
 * the callbacks.
 */
package TelveTra;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class parses RSS Feeds
 */
public class RssFeedParser implements FeedHandler {
	/**
	 * Maps an element's local name to an attribute type reported for it; cleared after each item
	 * so that types do not carry over.
	 */
	private Hashtable cdataByName = new Hashtable();

	/**
	 * Local name of the element whose direct children count as feed-level info; "channel" for RSS,
	 * "feed" for Atom, empty for a lone entry.
	 */
	private String containerName; 
	private RequestContext outputSink;
	/**
	 * Set when the sink throws BreakException; after that, parse calls and item output stop.
	 */
	private boolean stopped = false;
	private String  errorCode = null;
	private String  errorMessage = null;
	public String namePrefix = "rss:";
	/**
	 * -1 means not yet detected, 1 means RSS and 2 means Atom; only the first detecting start tag
	 * sets it.
	 */
	private int feedType = - 1;
	private String itemElement;
	private long itemCount = 0;
	/**
	 * -1 means no item limit.
	 */
	private long maxItems = - 1;
	public boolean allowMissingNames = true;
	private XmlNamespace valueBuffer = new XmlNamespace();
	private XmlParser xmlParser;

	/**
	 * The XML parser reports events back to this object, so the parser must exist before any parse
	 * call.
	 */
	RssFeedParser () {
		this.outputSink = null;
		this.xmlParser = new XmlParser(this, this);
		this.xmlParser.setNamespaceAware(true);
	}

	RssFeedParser (RequestContext outputSink) {
		this.outputSink = outputSink;
		this.xmlParser = new XmlParser(this, this);
		this.xmlParser.setNamespaceAware(true);
	}

	/**
	 * Decodes the bytes with Base64Codec and parses the resulting text; the guards make this a
	 * no-op once the limit, an error or a stop has been reached.
	 */
	public void parseBytes (byte [] data) {
		try {
			if (maxItems != - 1 && itemCount >= maxItems) {
				return ;
			}
			if (errorCode != null) {
				return ;
			}
			if (stopped) {
				return ;
			}
			String str = Base64Codec.decode(data);
			xmlParser.parse(str);
		} catch (ExceptionUtil ppe) {
			// A parse failure is recorded rather than thrown, so callers must check getErrorCode
			// afterwards.
			errorCode = "rsb:parse";
			errorMessage = "Could not parse the incoming feed, error on line :" + xmlParser.lineNumber + " Error: "
					+ ExceptionUtil.describe(ppe);
		}
	}

	public void parse (String str) {
		try {
			if (maxItems != - 1 && itemCount >= maxItems) {
				return ;
			}
			if (errorCode != null) {
				return ;
			}
			if (stopped) {
				return ;
			}
			xmlParser.parse(str);
		} catch (ExceptionUtil ppe) {
			errorCode = "rsb:parse";
			errorMessage = "Could not parse the incoming feed, error on line :" + xmlParser.lineNumber + " Error: "
					+ ExceptionUtil.describe(ppe);
		}
	}

	/**
	 * Each direct child is flattened at top level, with no scope prefix.
	 */
	public void emitChildren (ParameterMap schemaMap, Element elem) {
		Vector children = elem.getChildren();
		for (int n = 0; n < children.size(); n++) {
			emitNode("", schemaMap, (Element) children.elementAt(n));
		}
	}

	/**
	 * Parses the whole feed with a separate parser that has no callbacks, then flattens it through
	 * emitChildren. A root named entry switches to Atom naming first; any failure becomes a single
	 * ProcessingException.
	 */
	public void parseFeed (ParameterMap schemaMap, String feed) throws ProcessingException {
		try {
			XmlParser xp = new XmlParser(null, new Object());
			xp.setNamespaceAware(true);
			xp.parse(feed);
			Element rootNode = xp.findElement("/");
			if (rootNode.getName().equals("entry")) {
				this.feedType = 2;
				this.itemElement = "entry";
				this.containerName = "";
				namePrefix = "atom:";
			}
			emitChildren(schemaMap, rootNode);
		} catch (Exception ex) {
			throw new ProcessingException("rsb:feed_parser",
					"FeedHub feed parser could not parse an item in the feed.");
		}
	}

	/**
	 * Flattens one element and its subtree into schemaMap. Top-level names take namePrefix unless
	 * already qualified, as in "rss:title"; nested names append the local name to the parent's
	 * name plus "_", as in "rss:image_url". Attributes become name@attribute keys, as in
	 * "rss:enclosure@url".
	 */
	private void emitNode (String riScope, ParameterMap schemaMap, Element elem) {
		try {
			boolean emitThis = true;
			String emitText = "";
			boolean emitAttributes = true;
			boolean scanChildren = true;
			String nsTerm = "";
			String qName = elem.getName();
			int colon = qName.indexOf(':');
			String elemName;
			if (riScope.equals("")) {
				if (colon == - 1) {
					elemName = namePrefix + elem.getLocalName();
				} else {
					elemName = elem.getName();
					// A qualified top-level name keeps its own prefix, which is declared in the
					// map with the element's namespace.
					schemaMap.declareNamespace(elemName.substring(0, colon), elem.getNamespace());
				}
			} else {
				elemName = riScope + elem.getLocalName();
			}
			emitText = elem.content.toString();
			String type = (String) (cdataByName.get(elem.getLocalName()) == null ? "" : cdataByName.get(elem
					.getLocalName()));
			String childScope = elemName + "_";
			// Atom content_properties is not emitted itself; its children get an empty scope so
			// that they appear as top-level names.
			if (feedType == 2 && elemName.equals("atom:content_properties")) {
				emitThis = false;
				emitAttributes = false;
				childScope = "";
			}
			// First pass decides suppression only: Atom content of type application/xml, or any
			// Atom element carrying a null attribute equal to true, is emitted neither as text nor
			// as attributes, but its children still are.
			for (int n = 0; n < elem.attributes.size(); n++) {
				Attribute attr = (Attribute) elem.attributes.get(n);
				String name = attr.name;
				String value = attr.value;
				if (feedType == 2 && elemName.equals("atom:content") && name.equals("type")
						&& value.equals("application/xml")) {
					emitThis = false;
					emitAttributes = false;
				} else if (feedType == 2 && name.equalsIgnoreCase("null") && value.equalsIgnoreCase("true")) {
					emitThis = false;
					emitAttributes = false;
				}
			}
			for (int n = 0; emitAttributes && n < elem.attributes.size(); n++) {
				Attribute attr = (Attribute) elem.attributes.get(n);
				String name = attr.name;
				String value = attr.value;
				if (name == null || value == null) {
					continue;
				}
				schemaMap.put(elemName + "@" + name, value);
			}
			// Children are written before the element's own text, so a child key is set before its
			// parent's key.
			Vector leaves = elem.getChildren();
			if (leaves.size() > 0 && scanChildren) {
				for (int i = 0; i < leaves.size(); i++) {
					emitNode(childScope, schemaMap, (Element) leaves.elementAt(i));
				}
			}
			if (emitThis) {
				schemaMap.put(elemName, emitText);
			}
		} catch (ProcessingException pe) {
		}
	}

	@Override
	public void onComment (String text) {
	}

	@Override
	public void onPi (String text) {
	}

	@Override
	public void onEndElement (String token0, String token1, String token2, boolean isEmpty) {
		Element elem = xmlParser.currentElement;
		// A new item map is requested for each closing tag, although only the item branch fills
		// and outputs it.
		ParameterMap schemaMap = outputSink.newItem();
		String localName = elem.getLocalName();
		String ns = elem.getNamespace();
		schemaMap.declareNamespace("atom", "http://www.w3.org/2005/Atom/");
		if (localName.equals(this.itemElement)) {
			// The limit is checked before counting, so with maxItems of 2 the third item is
			// dropped.
			if (maxItems != - 1 && itemCount >= maxItems) {
				return ;
			}
			if (errorCode != null) {
				return ;
			}
			if (stopped) {
				return ;
			}
			itemCount++;
			Vector children = elem.getChildren();
			for (int j = 0; j < children.size(); j++) {
				emitNode("", schemaMap, (Element) children.elementAt(j));
			}
			cdataByName.clear();
			try {
				this.outputSink.output(schemaMap);
			} catch (BreakException be) {
				stopped = true;
			} catch (ProcessingException pe) {
				errorCode = pe.getCode();
				errorMessage = pe.getMessage();
			}
			try {
				// Clears every prefix from the map after output; a failure here is ignored.
				schemaMap.clearPrefix("*");
			} catch (ProcessingException ppe) {
			}
		}

		else if (localName.equalsIgnoreCase("ecode") && ns.equalsIgnoreCase("http://www.feedhub.example/ns?HubOps/v2/")) {
			this.errorCode = elem.content.toString();
		}

		else if (localName.equalsIgnoreCase("emessage") && ns.equalsIgnoreCase("http://www.feedhub.example/ns?HubOps/v2/")) {
			this.errorMessage = elem.content.toString();
		}

		else {
			if (elem.getParent() != null && elem.getParent().getLocalName().equals(containerName)) {
				ParameterMap infoParameters = this.outputSink.getInfoParameters();
				if (elem.getName().equals("info")) {
					emitInfoOperation(infoParameters, elem);
				} else {
					emitNode("", infoParameters, elem);
				}
			}
		}
	}

	/**
	 * Writes each attribute of an info element as info:operation@name, then for each input, output
	 * or attr child adds five attributes, with defaults for those absent. For example, an input
	 * child without xs:type yields info:input@xs:type equal to string. The keys are added in
	 * hashtable order, which is unspecified.
	 */
	private void emitInfoOperation (ParameterMap schemaMap, Element elem) {
		for (int n = 0; n < elem.attributes.size(); n++) {
			Attribute attr = (Attribute) elem.attributes.get(n);
			String name = attr.name;
			String value = attr.value;
			schemaMap.putInfo("info:operation@" + name, value);
		}
		Vector children = elem.getChildren();
		for (int n = 0; n < children.size(); n++) {
			Element child = (Element) children.elementAt(n);
			if (child.getLocalName().equals("input") || child.getLocalName().equals("output")
					|| child.getLocalName().equals("attr")) {
				Hashtable attrs = new Hashtable();
				String prefix = "info:" + child.getLocalName();
				this.putAttribute("name", child.attributes, "", attrs, prefix);
				this.putAttribute("description", child.attributes, "", attrs, prefix);
				this.putAttribute("default", child.attributes, "", attrs, prefix);
				this.putAttribute("xs:type", child.attributes, "string", attrs, prefix);
				this.putAttribute("key", child.attributes, "false", attrs, prefix);
				Enumeration e = attrs.keys();
				while (e.hasMoreElements()) {
					String name = (String) e.nextElement();
					schemaMap.add(name, (String) attrs.get(name));
				}
			}
		}
	}

	/**
	 * Writes prefix@name with the attribute's value, or with deflt when no attribute has that
	 * name. The break leaves n below the size only on a match, which is how the check after the
	 * loop tells the two cases apart.
	 */
	private void putAttribute (String name, Vector attrs, String deflt, Hashtable schemaRow, String prefix) {
		int n;
		for (n = 0; n < attrs.size(); n++) {
			Attribute attr = (Attribute) attrs.elementAt(n);
			if (attr.getName().equals(name)) {
				schemaRow.put(prefix + "@" + name, attr.getValue());
				break;
			}
		}

		// the attribute was not found, fall back to the default
		if (n >= attrs.size()) {
			schemaRow.put(prefix + "@" + name, deflt);
		}
	}

	@Override
	public void onStartCdata (String text) {
	}

	@Override
	public void onError (int lineNo, String errMsg) {
	}

	@Override
	public void onDoctype (String name, String[] ids) {
	}

	@Override
	public void onEndCdata (String text) {
	}

	@Override
	public void onText (String text) {
	}

	@Override
	public void onEntity (String name) {
	}

	/**
	 * Records the type only when the reported name is CDATA, keyed by the current element's local
	 * name.
	 */
	@Override
	public void onAttributeType (String name, String type) {
		if (name.equals("CDATA")) {
			cdataByName.put(xmlParser.currentElement.getLocalName(), type);
		}
	}

	@Override
	public void onStartElement (String token0, String token1, String token2, boolean isEmpty) {
		if (this.feedType == - 1) {
			if (token1.equals("channel")) {
				this.feedType = 1;
				this.itemElement = "item";
				this.containerName = "channel";
			} else if (token1.equals("feed")) {
				this.feedType = 2;
				this.itemElement = "entry";
				this.containerName = "feed";
				namePrefix = "atom:";
			} else if (token1.equals("entry")) {
				this.feedType = 2;
				this.itemElement = "entry";
				this.containerName = "";
				namePrefix = "atom:";
			}
		}
	}

	@Override
	public void onNotation (String token0, String token1) {
	}

	public String getErrorCode () {
		return errorCode;
	}

	public String getErrorMessage () {
		return errorMessage;
	}
}
