/*
 * Reads an XML document given in pieces and builds an Element tree from it, telling an optional
 * handler of each event as it goes. Each parse call appends its piece to a pending buffer and
 * walks it from one "<" to the next. Text before a "<" goes to onTextRun, and each complete token
 * goes to onToken, which hands start and end tags to startTag and endTag. An unfinished token, or
 * text with no "<" after it, stays buffered for the next call. The open field tracks the innermost
 * unclosed element, and namespaces records each element's xmlns declarations for prefix lookup up
 * the parent chain. Callers call close after the last piece to check that the document is
 * complete.
 */
package TelveTra;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A small XML reader that builds an Element tree and reports each event to an optional
 * FeedHandler. Text may be given in several pieces: a token cut at the end of one piece is kept
 * until the next. Malformed XML raises ExceptionUtil.
 */
class XmlParser
{
	private final FeedHandler handler;
	private final Object errorSink;
	private boolean namespaceAware = false;
	/**
	 * Unconsumed input. Between calls it is empty, or it holds trailing text or a token that has
	 * not ended yet.
	 */
	private final StringBuilder pending = new StringBuilder();
	/**
	 * Maps each Element to its own prefix-to-URI declarations, with "" as the key for the default
	 * namespace. Every element gets an entry, which stays empty when namespaces are off.
	 */
	private final Hashtable namespaces = new Hashtable();
	private ScriptFile file;
	private Element root;
	/**
	 * The innermost element not yet ended. It is null before the root starts and again after the
	 * root ends.
	 */
	private Element open;
	/** The element being started or ended while a handler event runs. */
	public Element currentElement;
	/** The line the parser has reached, from 1. */
	public int lineNumber = 1;

	public XmlParser(FeedHandler handler, Object errorSink)
	{
		this.handler = handler;
		this.errorSink = errorSink;
	}

	/** Gives the elements built from here on the document they come from. */
	public void setFile(ScriptFile file)
	{
		this.file = file;
	}

	/** With namespaces on, xmlns declarations resolve prefixes and are not kept as attributes. */
	public void setNamespaceAware(boolean namespaceAware)
	{
		this.namespaceAware = namespaceAware;
	}

	/** Reads the next piece of the document. */
	public void parse(String text) throws ExceptionUtil
	{
		if (text == null)
			return;
		pending.append(text);
		int pos = 0;
		while (pos < pending.length())
		{
			int lt = pending.indexOf("<", pos);
			// There is no "<" left, so the rest may be text that continues in the next piece. It
			// stays in pending and is not emitted yet.
			if (lt < 0)
				break;
			if (lt > pos)
				onTextRun(pending.substring(pos, lt));
			int end = tokenEnd(lt);
			if (end < 0)
			{
				// The token is incomplete, so it and everything after it stay for the next call.
				// Text before it has already been emitted.
				pos = lt;
				break;
			}
			String token = pending.substring(lt, end);
			pos = end;
			onToken(token);
			// Newlines inside a token are counted only after onToken runs, so an error in a tag
			// reports the line the tag starts on.
			lineNumber += count(token, '\n');
		}
		pending.delete(0, pos);
	}

	/** Ends the document: fails where text is left over, an element is open, or none was read. */
	public void close() throws ExceptionUtil
	{
		// Whitespace left over is allowed. Anything else means an unfinished token or text after
		// the last tag.
		if (pending.toString().trim().length() > 0)
			throw new ExceptionUtil("Unexpected end of the document at line " + lineNumber + ".");
		if (open != null)
			throw new ExceptionUtil("The element <" + open.name + "> is not closed.");
		if (root == null)
			throw new ExceptionUtil("The document has no root element.");
	}

	/** "/" gives the root element; "/a/b" walks the children by qualified name. Null when absent. */
	public Element findElement(String path)
	{
		if (root == null || path == null || !path.startsWith("/"))
			return null;
		// For "/" the split gives one empty step, which is skipped, so the root is returned. For
		// "/a/[2]" the steps are "a" and "[2]".
		String[] steps = path.substring(1).split("/");
		Element at = null;
		for (int i = 0; i < steps.length; i++)
		{
			if (steps[i].length() == 0)
				continue;
			// The first step is matched against the root itself, so "/a/b" requires a root named
			// a.
			Vector candidates = at == null ? singleton(root) : at.getChildren();
			Element next = null;
			if (steps[i].startsWith("[") && steps[i].endsWith("]"))
			{
				// "[n]": the n-th element of the step (counted from 1)
				int index = Integer.parseInt(steps[i].substring(1, steps[i].length() - 1).trim());
				// An out-of-range index leaves next null, and the name loop below then compares
				// the bracketed step as a name.
				if (index >= 1 && index <= candidates.size())
					next = (Element) candidates.elementAt(index - 1);
			}
			for (int j = 0; j < candidates.size() && next == null; j++)
			{
				Element e = (Element) candidates.elementAt(j);
				if (e.name.equals(steps[i]))
					next = e;
			}
			if (next == null)
				return null;
			at = next;
		}
		return at == null ? root : at;
	}

	private static Vector singleton(Element e)
	{
		Vector v = new Vector();
		v.addElement(e);
		return v;
	}

	private static int count(String s, char c)
	{
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == c)
				n++;
		return n;
	}

	/** The index just past the token that starts at lt, or -1 when the token is not complete yet. */
	private int tokenEnd(int lt)
	{
		// Comments, CDATA and processing instructions are checked before the general "<!" case, so
		// a ">" inside them does not end the token.
		if (startsAt(lt, "<!--"))
			return endAfter(lt + 4, "-->");
		if (startsAt(lt, "<![CDATA["))
			return endAfter(lt + 9, "]]>");
		if (startsAt(lt, "<?"))
			return endAfter(lt + 2, "?>");
		if (startsAt(lt, "<!"))
		{
			int gt = pending.indexOf(">", lt);
			int bracket = pending.indexOf("[", lt);
			// When a "[" comes before the first ">", the declaration has an internal subset and
			// ends at "]>". For example, <!DOCTYPE a [<!ENTITY x "y">]> ends after "]>", not at
			// the ">" inside.
			if (bracket >= 0 && (gt < 0 || bracket < gt))
				return endAfter(bracket, "]>");
			return gt < 0 ? -1 : gt + 1;
		}
		// Quotes are tracked so that <a b="x>y"> ends at its last ">", not at the one inside the
		// value.
		char quote = 0;
		for (int i = lt + 1; i < pending.length(); i++)
		{
			char c = pending.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return i + 1;
		}
		return -1;
	}

	private boolean startsAt(int at, String s)
	{
		// When the buffer ends before s does, this is true if what is there is a prefix of s. A
		// piece ending in "<!-" is therefore taken as a comment start, and tokenEnd returns -1 to
		// wait for more input.
		return pending.length() >= at + s.length() ? pending.substring(at, at + s.length()).equals(s)
				: s.startsWith(pending.substring(at));
	}

	private int endAfter(int from, String mark)
	{
		int i = pending.indexOf(mark, from);
		return i < 0 ? -1 : i + mark.length();
	}

	private void onTextRun(String raw) throws ExceptionUtil
	{
		String text = decode(raw);
		// Newlines are counted before the check below, so the error reports the line where the
		// text run ends.
		lineNumber += count(raw, '\n');
		if (open == null)
		{
			// Whitespace around the root element is allowed and dropped.
			if (text.trim().length() > 0)
				throw new ExceptionUtil("Text is not allowed outside the root element (line " + lineNumber + ").");
			return;
		}
		open.content.append(text);
		if (handler != null)
			handler.onText(text);
	}

	private void onToken(String token) throws ExceptionUtil
	{
		if (token.startsWith("<!--"))
		{
			if (handler != null)
				handler.onComment(token.substring(4, token.length() - 3));
		}
		else if (token.startsWith("<![CDATA["))
		{
			// CDATA content is kept raw, with no entity decoding.
			String text = token.substring(9, token.length() - 3);
			if (open == null)
				throw new ExceptionUtil("CDATA is not allowed outside the root element (line " + lineNumber + ").");
			open.content.append(text);
			if (handler != null)
			{
				handler.onStartCdata(text);
				handler.onEndCdata(text);
			}
		}
		else if (token.startsWith("<?"))
		{
			if (handler != null)
				handler.onPi(token.substring(2, token.length() - 2).trim());
		}
		else if (token.startsWith("<!"))
		{
			String body = token.substring(2, token.length() - 1).trim();
			if (handler != null && body.startsWith("DOCTYPE"))
			{
				// doctypeParts always returns at least one part, so ids is never given a negative
				// size. 'DOCTYPE note SYSTEM "note.dtd"' gives onDoctype("note", {"SYSTEM",
				// "note.dtd"}).
				String[] parts = doctypeParts(body.substring(7).trim());
				String[] ids = new String[parts.length - 1];
				System.arraycopy(parts, 1, ids, 0, ids.length);
				handler.onDoctype(parts[0], ids);
			}
		}
		else if (token.startsWith("</"))
			endTag(token.substring(2, token.length() - 1).trim());
		else
			startTag(token);
	}

	/** Splits a document type declaration into its words and quoted literals, up to the internal subset. */
	private static String[] doctypeParts(String s)
	{
		Vector v = new Vector();
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			if (c == '[')
				break;
			int end;
			if (c == '"' || c == '\'')
			{
				end = s.indexOf(c, i + 1);
				if (end < 0)
					end = s.length();
				v.addElement(s.substring(i + 1, end));
				i = end + 1;
			}
			else
			{
				end = i;
				while (end < s.length() && !Character.isWhitespace(s.charAt(end)) && s.charAt(end) != '[')
					end++;
				v.addElement(s.substring(i, end));
				i = end;
			}
		}
		if (v.size() == 0)
			v.addElement("");
		String[] parts = new String[v.size()];
		v.copyInto(parts);
		return parts;
	}

	private void startTag(String token) throws ExceptionUtil
	{
		// For <a x='1'/> the body is "a x='1'": the "<" and the closing "/>" or ">" are removed.
		boolean empty = token.endsWith("/>");
		String body = token.substring(1, token.length() - (empty ? 2 : 1));
		int i = 0;
		while (i < body.length() && !Character.isWhitespace(body.charAt(i)))
			i++;
		String qName = body.substring(0, i);
		if (qName.length() == 0)
			throw new ExceptionUtil("An element has no name (line " + lineNumber + ").");
		// A start tag after the root has ended.
		if (open == null && root != null)
			throw new ExceptionUtil("The document has more than one root element (line " + lineNumber + ").");
		Vector attrs = new Vector();
		Hashtable declared = new Hashtable();
		while (true)
		{
			while (i < body.length() && Character.isWhitespace(body.charAt(i)))
				i++;
			if (i >= body.length())
				break;
			int eq = body.indexOf('=', i);
			if (eq < 0)
				throw new ExceptionUtil("The attribute '" + body.substring(i).trim() + "' of <" + qName + "> has no value (line " + lineNumber + ").");
			String attrName = body.substring(i, eq).trim();
			int q = eq + 1;
			while (q < body.length() && Character.isWhitespace(body.charAt(q)))
				q++;
			if (q >= body.length() || (body.charAt(q) != '"' && body.charAt(q) != '\''))
				throw new ExceptionUtil("The value of attribute '" + attrName + "' of <" + qName + "> is not quoted (line " + lineNumber + ").");
			int close = body.indexOf(body.charAt(q), q + 1);
			if (close < 0)
				throw new ExceptionUtil("The value of attribute '" + attrName + "' of <" + qName + "> is not closed (line " + lineNumber + ").");
			String value = decode(body.substring(q + 1, close));
			i = close + 1;
			// Only attributes already kept are compared, by their full qualified names.
			for (int k = 0; k < attrs.size(); k++)
				if (((Attribute) attrs.elementAt(k)).name.equals(attrName))
					throw new ExceptionUtil("The attribute '" + attrName + "' is repeated on <" + qName + "> (line " + lineNumber + ").");
			if (namespaceAware && (attrName.equals("xmlns") || attrName.startsWith("xmlns:")))
				declared.put(attrName.equals("xmlns") ? "" : attrName.substring(6), value);
			else
				attrs.addElement(new Attribute(attrName, value));
		}
		int colon = qName.indexOf(':');
		String prefix = colon < 0 ? "" : qName.substring(0, colon);
		String local = colon < 0 ? qName : qName.substring(colon + 1);
		Element element = new Element(qName, local, null, open, file, lineNumber);
		element.attributes = attrs;
		// Declarations are stored before resolvePrefix runs, so an element's own xmlns attributes
		// apply to its own prefix.
		namespaces.put(element, declared);
		element.namespace = namespaceAware ? resolvePrefix(element, prefix) : null;
		if (open == null)
			root = element;
		else
			open.addChild(element);
		open = element;
		currentElement = element;
		if (handler != null)
			handler.onStartElement(element.namespace, local, qName, empty);
		// A self-closing element ends at once, so onEndElement follows onStartElement and open
		// goes back to the parent.
		if (empty)
			finish(element, true);
	}

	private String resolvePrefix(Element element, String prefix)
	{
		for (Element e = element; e != null; e = e.getParent())
		{
			Hashtable declared = (Hashtable) namespaces.get(e);
			if (declared != null && declared.get(prefix) != null)
				return (String) declared.get(prefix);
		}
		// The xml prefix is bound even when undeclared. Any other unbound prefix gives a null
		// namespace.
		return prefix.equals("xml") ? "http://www.w3.org/XML/1998/namespace" : null;
	}

	private void endTag(String qName) throws ExceptionUtil
	{
		if (open == null)
			throw new ExceptionUtil("The end tag </" + qName + "> has no start tag (line " + lineNumber + ").");
		if (!open.name.equals(qName))
			throw new ExceptionUtil("The end tag </" + qName + "> does not match <" + open.name + "> (line " + lineNumber + ").");
		finish(open, false);
	}

	private void finish(Element element, boolean empty)
	{
		currentElement = element;
		if (handler != null)
			handler.onEndElement(element.namespace, element.localName, element.name, empty);
		// Once the root ends, open is null again, so a later start tag fails the
		// more-than-one-root check.
		open = element.getParent();
		currentElement = open;
	}

	private String decode(String raw)
	{
		if (raw.indexOf('&') < 0)
			return raw;
		StringBuilder out = new StringBuilder(raw.length());
		int i = 0;
		while (i < raw.length())
		{
			char c = raw.charAt(i);
			// An "&" with no ";" after it anywhere in the run is copied as it is.
			int semi = c == '&' ? raw.indexOf(';', i) : -1;
			if (semi < 0)
			{
				out.append(c);
				i++;
				continue;
			}
			String entity = raw.substring(i + 1, semi);
			String value = entityValue(entity);
			// An unknown entity does not stop parsing. It is reported to the handler and to an
			// ErrorListener sink, then kept literally as &name;.
			if (value == null)
			{
				if (handler != null)
					handler.onEntity(entity);
				if (errorSink instanceof ErrorListener)
					((ErrorListener) errorSink).onError(lineNumber, "Unknown entity &" + entity + ";");
				value = "&" + entity + ";";
			}
			out.append(value);
			i = semi + 1;
		}
		return out.toString();
	}

	private static String entityValue(String entity)
	{
		if (entity.equals("lt"))
			return "<";
		if (entity.equals("gt"))
			return ">";
		if (entity.equals("amp"))
			return "&";
		if (entity.equals("quot"))
			return "\"";
		if (entity.equals("apos"))
			return "'";
		try
		{
			if (entity.startsWith("#x") || entity.startsWith("#X"))
				return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			if (entity.startsWith("#"))
				return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		return null;
	}
}
