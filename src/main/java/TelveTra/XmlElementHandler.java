package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads XML as it is fed, tag by tag, and calls startElement and endElement (a and b) for each
 * element; M reads an attribute of the element being opened and W the text of the element being
 * closed. Namespace prefixes are resolved from the xmlns attributes in scope.
 */
abstract class XmlElementHandler {
	/** When set, a mismatch that a subclass reports may be forgiven. */
	public boolean lenient = false;

	protected final Object context;
	protected final Object logContext;

	private boolean autoStart = true;
	/**
	 * Text fed but not yet handled; a tag cut across two feeds waits here.
	 */
	private final StringBuilder input = new StringBuilder();
	private final StringBuilder text = new StringBuilder();
	/**
	 * scopes and open grow and shrink together, one entry per open element.
	 */
	private final List<Map<String, String>> scopes = new ArrayList<Map<String, String>>();
	private final List<String> open = new ArrayList<String>();
	/**
	 * Replaced, not cleared, at each start tag, so M reads the attributes of the latest element
	 * opened.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();
	private ArchiveException error;

	public XmlElementHandler(Object context, Object logContext) {
		this.context = context;
		this.logContext = logContext;
	}

	/** Whether feed parses at once; when off, the caller calls parse. */
	public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }

	public void feed(String data) throws ArchiveException {
		input.append(data);
		if (autoStart)
			parse();
	}

	public void startElement(String namespaceUri, String localName, String qName, boolean hasAttrs) { a(namespaceUri, localName, qName, hasAttrs); }

	public void endElement(String namespaceUri, String localName, String qName, boolean hasAttrs) { b(namespaceUri, localName, qName, hasAttrs); }

	/** Called for each opened element unless startElement is overridden. */
	public void a(String namespaceUri, String localName, String qName, boolean hasAttrs) {
		// Text before an element's start belongs to no element and is dropped.
		text.setLength(0);
	}

	/** Called for each closed element unless endElement is overridden. */
	public void b(String namespaceUri, String localName, String qName, boolean hasAttrs) {
		text.setLength(0);
	}

	/** The value of an attribute of the element being opened, "" when absent. */
	public String M(String name) {
		String value = attributes.get(name);
		return value == null ? "" : value;
	}

	/** The text read since the last tag. */
	public String W() { return text.toString().trim(); }

	/** Keeps the first error reported; null clears it. The next parse throws it. */
	public void reportError(Exception e) {
		// Only the first error is kept, until parse throws it and clears it.
		if (e == null)
			error = null;
		else if (error == null)
			error = e instanceof ArchiveException ? (ArchiveException) e : new ArchiveException(e);
	}

	/**
	 * lenient, autoStart and the last attributes survive a reset.
	 */
	public void reset() {
		input.setLength(0);
		text.setLength(0);
		scopes.clear();
		open.clear();
		error = null;
	}

	/** Handles every complete tag fed so far; an incomplete one waits for more input. */
	public void parse() throws ArchiveException {
		while (input.length() > 0) {
			int lt = input.indexOf("<");
			// Text before the next tag is unescaped and collected. With no '<' left it waits,
			// since it may continue in the next feed.
			if (lt != 0) {
				if (lt < 0)
					return;
				text.append(StringUtils.unescapeXml(input.substring(0, lt)));
				input.delete(0, lt);
				continue;
			}
			// -1 when the tag is not complete yet; it then stays in input for the next feed.
			int end = tagEnd();
			if (end < 0)
				return;
			String tag = input.substring(1, end);
			input.delete(0, end + 1);
			// tag holds "![CDATA[...]]" without the final '>': 8 drops the opening and length - 2
			// drops the closing "]]". Comments, declarations and processing instructions are
			// skipped.
			if (tag.startsWith("![CDATA["))
				text.append(tag, 8, tag.length() - 2);
			else if (!tag.startsWith("?") && !tag.startsWith("!"))
				tag(tag);
			// An error reported while handling this tag is thrown once the tag is done. The rest
			// of the input is kept for a later parse.
			if (error != null) {
				ArchiveException e = error;
				error = null;
				throw e;
			}
		}
	}

	private int tagEnd() {
		// A comment or CDATA section ends only at its own close mark, so a '>' or quote inside it
		// does not end it.
		if (input.indexOf("<!--") == 0) {
			int close = input.indexOf("-->");
			return close < 0 ? -1 : close + 2;
		}
		if (input.indexOf("<![CDATA[") == 0) {
			int close = input.indexOf("]]>");
			return close < 0 ? -1 : close + 2;
		}
		// A '>' inside a quoted attribute value does not end the tag.
		char quote = 0;
		for (int i = 1; i < input.length(); i++) {
			char c = input.charAt(i);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return i;
		}
		return -1;
	}

	private void tag(String tag) throws ArchiveException {
		if (tag.startsWith("/")) {
			String name = tag.substring(1).trim();
			// A close tag must match the innermost open element by its full name, prefix included.
			if (open.isEmpty() || !open.get(open.size() - 1).equals(name))
				throw new ArchiveException(603, "XML data is invalid: unexpected close tag \"" + name + "\".");
			close(name);
			return;
		}
		// For <br/>, empty is true and body is "br".
		boolean empty = tag.endsWith("/");
		String body = empty ? tag.substring(0, tag.length() - 1) : tag;
		int space = 0;
		while (space < body.length() && !Character.isWhitespace(body.charAt(space)))
			space++;
		String name = body.substring(0, space);
		attributes = new HashMap<String, String>();
		Map<String, String> scope = new HashMap<String, String>();
		int i = space;
		while (i < body.length()) {
			// Attributes are read as name=value pairs; once no '=' is left, the scan ends.
			int eq = body.indexOf('=', i);
			if (eq < 0)
				break;
			String attr = body.substring(i, eq).trim();
			int q = eq + 1;
			while (q < body.length() && Character.isWhitespace(body.charAt(q)))
				q++;
			if (q >= body.length())
				throw new ArchiveException(603, "XML data is invalid: attribute \"" + attr + "\" has no value.");
			// The first character after '=' is taken as the quote, and the value ends at its next
			// occurrence.
			int close = body.indexOf(body.charAt(q), q + 1);
			if (close < 0)
				throw new ArchiveException(603, "XML data is invalid: attribute \"" + attr + "\" is not closed.");
			String value = StringUtils.unescapeXml(body.substring(q + 1, close));
			// xmlns declarations enter the new scope and also stay in attributes under their full
			// name. Other prefixed names keep only their local part: a:id becomes id.
			if (attr.equals("xmlns"))
				scope.put("", value);
			else if (attr.startsWith("xmlns:"))
				scope.put(attr.substring(6), value);
			attributes.put(attr.contains(":") && !attr.startsWith("xmlns") ? attr.substring(attr.indexOf(':') + 1) : attr, value);
			i = close + 1;
		}
		// The element's own declarations are in scope before startElement, so its name resolves
		// against them.
		scopes.add(scope);
		open.add(name);
		text.setLength(0);
		// hasAttrs counts xmlns declarations too.
		startElement(namespaceOf(name), localOf(name), name, !attributes.isEmpty());
		// An empty-element tag is closed at once, so b follows a with no text between.
		if (empty)
			close(name);
	}

	private void close(String name) {
		String uri = namespaceOf(name);
		// endElement runs before the scope is popped, so the name still resolves with the
		// element's own declarations.
		endElement(uri, localOf(name), name, false);
		open.remove(open.size() - 1);
		scopes.remove(scopes.size() - 1);
		text.setLength(0);
	}

	private String namespaceOf(String name) {
		int colon = name.indexOf(':');
		String prefix = colon < 0 ? "" : name.substring(0, colon);
		for (int s = scopes.size() - 1; s >= 0; s--) {
			// The innermost declaration of a prefix wins; an undeclared prefix gives "".
			String uri = scopes.get(s).get(prefix);
			if (uri != null)
				return uri;
		}
		return "";
	}

	private static String localOf(String name) {
		// With no colon, indexOf gives -1 and the whole name is kept.
		return name.substring(name.indexOf(':') + 1);
	}
}
