package TelveTra;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A streaming XML reader that writers build on: characters are fed in blocks, each complete
 * piece of markup or text is checked (names, quoting, entities, nesting, namespace prefixes) and
 * reported through the on* events, and currentText gives the original text read since it was
 * last asked for, so a subclass can pass the document through unchanged.
 */
abstract class XmlWriterBase {

	protected final Object owner;
	protected final Object environment;

	/** The document the writer reads from or writes into, when one is attached. */
	protected XmlSource current;

	/**
	 * Holds characters written but not yet released: pos is the next character to parse, mark is
	 * the start of text currentText has not returned yet, and tokenEnd is the end of the last
	 * piece reported.
	 */
	private final StringBuilder buffer = new StringBuilder();
	private int pos;
	private int mark;
	private int tokenEnd;
	/**
	 * Text reported without being in the buffer, such as the end tags finish makes up; currentText
	 * appends it once, then clears it.
	 */
	private String synthetic = "";
	/**
	 * The two stacks are pushed together in startElement and popped together in endElement, so the
	 * top scope belongs to the innermost open element.
	 */
	private final Deque<String> openElements = new ArrayDeque<>();
	private final Deque<Map<String, String>> scopes = new ArrayDeque<>();
	private String encoding = "UTF-8";
	private boolean autoFlush;
	private boolean autoClose;
	private boolean autoEnd;

	protected XmlWriterBase(Object owner, Object environment) {
		this.owner = owner;
		this.environment = environment;
	}

	/** Clears the parse state and settings; the encoding returns to UTF-8. */
	public void initialize() {
		clearDocument();
		encoding = "UTF-8";
		autoFlush = false;
		autoClose = false;
		autoEnd = false;
		current = null;
	}

	private void clearDocument() {
		buffer.setLength(0);
		pos = 0;
		mark = 0;
		tokenEnd = 0;
		synthetic = "";
		openElements.clear();
		scopes.clear();
	}

	public abstract void onComment(String comment);

	public abstract void onNamespace(String prefix, String uri);

	public abstract void onDeclaration(String name);

	public abstract void onCdata(String data);

	/** Asks for the URI of a prefix no declaration in scope gives; the handler appends it. */
	public abstract void onPrefix(String prefix, StringBuffer uri);

	public abstract void onStartElement(String name, String uri, String localName, boolean empty);

	public abstract void onEndElement(String name, String uri, String localName, boolean empty);

	public abstract void onProcessing(String data);

	/** Character data, with its entity references resolved. */
	public abstract void onEntity(String text);

	public abstract void onAttribute(String name, String value);

	public abstract void onWhitespace(String data);

	/** Markup with no event of its own (a document type declaration): type 8 and its text. */
	public abstract void onEvent(int eventType, String data);

	/** The encoding named by the last XML declaration read, UTF-8 before any. */
	public String getEncoding() {
		return encoding;
	}

	/** Parse every block as soon as it is written. */
	public void setAutoFlush(boolean value) {
		autoFlush = value;
	}

	/** Start a new document after finish. */
	public void setAutoClose(boolean value) {
		autoClose = value;
	}

	/** On finish, end the elements left open instead of failing. */
	public void setAutoEnd(boolean value) {
		autoEnd = value;
	}

	protected XmlSource currentSource() {
		return current;
	}

	/** The null-safe length of a string. */
	protected int getLength(String text) {
		return text == null ? 0 : text.length();
	}

	/** Replaces {0} and {1} in the pattern with the two values. */
	protected String formatMessage(String pattern, String first, String second) {
		return pattern.replace("{0}", String.valueOf(first)).replace("{1}", String.valueOf(second));
	}

	protected String formatText(String pattern, String first) {
		return formatMessage(pattern, first, "");
	}

	/**
	 * The original text read since the last call, up to the end of the piece being reported.
	 */
	protected String currentText() {
		String text = buffer.substring(mark, tokenEnd) + synthetic;
		mark = tokenEnd;
		synthetic = "";
		return text;
	}

	/** Adds characters to the document, parsing them at once when auto flush is on. */
	protected void writeRange(char[] chars, int start, int length) {
		buffer.append(chars, start, length);
		if (autoFlush) {
			drainBuffer();
		}
	}

	/** Parses every complete piece of the characters written so far. */
	protected void drainBuffer() {
		parse(false);
	}

	/**
	 * Parses the rest of the document; incomplete markup or, without auto end, an open element
	 * is an error.
	 */
	protected void finish() {
		// Parsing with last set makes an unfinished piece throw in needMore instead of being left
		// in the buffer.
		parse(true);
		if (pos < buffer.length()) {
			throw new ArchiveException(202, "Unexpected end of XML document.");
		}
		while (!openElements.isEmpty()) {
			String name = openElements.peek();
			if (!autoEnd) {
				throw new ArchiveException(203, "Element " + name + " was not closed.");
			}
			// The made-up end tag is what currentText returns for this element; tokenEnd set to
			// pos keeps buffered text out of it.
			synthetic = "</" + name + ">";
			tokenEnd = pos;
			endElement(name, false);
		}
		if (autoClose) {
			clearDocument();
		}
	}

	private void parse(boolean last) {
		while (pos < buffer.length()) {
			if (!step(last)) {
				break;
			}
		}
		// Only text that is both parsed and returned by currentText is dropped. For example, with
		// mark 10 and pos 25 the first 10 characters go and all three indexes move down by 10.
		int drop = Math.min(mark, pos);
		if (drop > 0) {
			buffer.delete(0, drop);
			pos -= drop;
			mark -= drop;
			tokenEnd = Math.max(0, tokenEnd - drop);
		}
	}

	/** Parses one piece; false when more characters are needed. */
	private boolean step(boolean last) {
		// Character data runs to the next '<'. Without one it may go on in the next block, so it
		// waits unless this is the last parse.
		if (buffer.charAt(pos) != '<') {
			int lt = buffer.indexOf("<", pos);
			if (lt < 0 && !last) {
				return false;
			}
			int end = lt < 0 ? buffer.length() : lt;
			String raw = buffer.substring(pos, end);
			pos = end;
			tokenEnd = end;
			// trim removes every character up to U+0020, so a run of only such characters counts
			// as whitespace.
			if (raw.trim().isEmpty()) {
				onWhitespace(raw);
			} else {
				if (raw.contains("]]>")) {
					throw new ArchiveException(201, "']]>' is not allowed in character data.");
				}
				onEntity(unescape(raw));
			}
			return true;
		}
		if (startsWith("<?")) {
			int end = buffer.indexOf("?>", pos + 2);
			if (end < 0) {
				return needMore(last);
			}
			String body = buffer.substring(pos + 2, end);
			pos = end + 2;
			tokenEnd = pos;
			// Only a target of exactly "xml" is the declaration, so "<?xml-stylesheet ...?>" goes
			// to onProcessing.
			if (body.startsWith("xml") && (body.length() == 3 || Character.isWhitespace(body.charAt(3)))) {
				Map<String, String> attributes = new HashMap<>();
				// The declaration's attributes are checked like an element's; their order is not
				// kept.
				parseAttributes(body.substring(3), new ArrayList<>(), attributes);
				if (attributes.containsKey("encoding")) {
					encoding = attributes.get("encoding");
				}
				onDeclaration(body);
			} else {
				onProcessing(body);
			}
			return true;
		}
		// The longer openings are tried before "<!", so comments and CDATA are not taken for
		// declarations.
		if (startsWith("<!--")) {
			int end = buffer.indexOf("-->", pos + 4);
			if (end < 0) {
				return needMore(last);
			}
			String body = buffer.substring(pos + 4, end);
			pos = end + 3;
			tokenEnd = pos;
			onComment(body);
			return true;
		}
		if (startsWith("<![CDATA[")) {
			int end = buffer.indexOf("]]>", pos + 9);
			if (end < 0) {
				return needMore(last);
			}
			String body = buffer.substring(pos + 9, end);
			pos = end + 3;
			tokenEnd = pos;
			onCdata(body);
			return true;
		}
		if (startsWith("<!")) {
			int end = findDeclarationEnd();
			if (end < 0) {
				return needMore(last);
			}
			// Unlike the other pieces, this body keeps its "<!" and ">".
			String body = buffer.substring(pos, end + 1);
			pos = end + 1;
			tokenEnd = pos;
			onEvent(8, body);
			return true;
		}
		int end = findTagEnd();
		if (end < 0) {
			return needMore(last);
		}
		String tag = buffer.substring(pos + 1, end);
		pos = end + 1;
		tokenEnd = pos;
		if (tag.startsWith("/")) {
			String name = tag.substring(1).trim();
			// An end tag must name the innermost open element exactly, after trimming.
			if (openElements.isEmpty() || !openElements.peek().equals(name)) {
				throw new ArchiveException(204, "Unexpected end tag </" + name + ">.");
			}
			endElement(name, false);
		} else {
			startElement(tag);
		}
		return true;
	}

	private boolean needMore(boolean last) {
		if (last) {
			throw new ArchiveException(202, "Unexpected end of XML document.");
		}
		return false;
	}

	/**
	 * Also true when the buffer ends inside the prefix, for example "<!-" for "<!--". The piece
	 * then waits for more characters instead of matching a shorter opening.
	 */
	private boolean startsWith(String prefix) {
		return buffer.length() - pos >= prefix.length() && buffer.substring(pos, pos + prefix.length()).equals(prefix)
				|| buffer.length() - pos < prefix.length() && prefix.startsWith(buffer.substring(pos));
	}

	/**
	 * A '>' inside a quoted value does not end the tag. A '<' outside quotes fails at once, even
	 * before the tag is complete.
	 */
	private int findTagEnd() {
		char quote = 0;
		for (int i = pos + 1; i < buffer.length(); i++) {
			char c = buffer.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i;
			} else if (c == '<') {
				throw new ArchiveException(201, "'<' is not allowed inside a tag.");
			}
		}
		return -1;
	}

	/**
	 * Brackets are counted so the '>' of an internal subset does not end it; "<!DOCTYPE a
	 * [<!ENTITY b "c">]>" ends at its last '>'.
	 */
	private int findDeclarationEnd() {
		int depth = 0;
		char quote = 0;
		for (int i = pos + 2; i < buffer.length(); i++) {
			char c = buffer.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth--;
			} else if (c == '>' && depth <= 0) {
				return i;
			}
		}
		return -1;
	}

	private void startElement(String tag) {
		// A trailing '/' marks an empty element, which gets its end event right after its
		// attributes.
		boolean empty = tag.endsWith("/");
		String body = empty ? tag.substring(0, tag.length() - 1) : tag;
		int i = 0;
		while (i < body.length() && !Character.isWhitespace(body.charAt(i))) {
			i++;
		}
		String name = body.substring(0, i);
		checkName(name);
		List<String> order = new ArrayList<>();
		Map<String, String> attributes = new HashMap<>();
		parseAttributes(body.substring(i), order, attributes);

		// The element's own xmlns attributes enter its scope before its name is resolved, so they
		// apply to the element itself; a bare "xmlns" binds the empty prefix.
		Map<String, String> scope = new HashMap<>();
		for (String attribute : order) {
			if (attribute.equals("xmlns")) {
				scope.put("", attributes.get(attribute));
			} else if (attribute.startsWith("xmlns:")) {
				scope.put(attribute.substring(6), attributes.get(attribute));
			}
		}
		scopes.push(scope);
		openElements.push(name);
		for (Map.Entry<String, String> declaration : scope.entrySet()) {
			onNamespace(declaration.getKey(), declaration.getValue());
		}
		onStartElement(name, resolve(prefixOf(name), true), localOf(name), empty);
		for (String attribute : order) {
			// Prefixed attributes are resolved only to check that the prefix is bound; unprefixed
			// attributes get no namespace.
			if (!attribute.equals("xmlns") && !attribute.startsWith("xmlns:") && attribute.indexOf(':') > 0) {
				resolve(prefixOf(attribute), false);
			}
			onAttribute(attribute, attributes.get(attribute));
		}
		if (empty) {
			endElement(name, true);
		}
	}

	private void endElement(String name, boolean empty) {
		// Resolved before the pop, so the element's own declarations, and any binding onPrefix
		// added, still apply.
		onEndElement(name, resolve(prefixOf(name), true), localOf(name), empty);
		openElements.pop();
		scopes.pop();
	}

	private static String prefixOf(String name) {
		int colon = name.indexOf(':');
		return colon > 0 ? name.substring(0, colon) : "";
	}

	private static String localOf(String name) {
		return name.substring(name.indexOf(':') + 1);
	}

	/** The URI bound to a prefix; an unbound non-empty prefix fails unless onPrefix binds it. */
	private String resolve(String prefix, boolean element) {
		if (prefix.equals("xml")) {
			return "http://www.w3.org/XML/1998/namespace";
		}
		// ArrayDeque iterates from the last pushed scope, so the innermost binding wins.
		for (Map<String, String> scope : scopes) {
			if (scope.containsKey(prefix)) {
				return scope.get(prefix);
			}
		}
		// With no default namespace in scope, unprefixed names get an empty URI and onPrefix is
		// not asked.
		if (prefix.isEmpty()) {
			return "";
		}
		StringBuffer uri = new StringBuffer();
		onPrefix(prefix, uri);
		if (uri.length() == 0) {
			throw new ArchiveException(205, "Namespace prefix " + prefix + " is not declared.");
		}
		// The binding goes into the innermost scope, so it lasts until that element ends and
		// onPrefix is not asked again inside it.
		scopes.peek().put(prefix, uri.toString());
		return uri.toString();
	}

	private void parseAttributes(String text, List<String> order, Map<String, String> attributes) {
		int i = 0;
		int n = text.length();
		while (true) {
			while (i < n && Character.isWhitespace(text.charAt(i))) {
				i++;
			}
			if (i >= n) {
				return;
			}
			// The name runs to the next '=', with the whitespace around it trimmed.
			int eq = text.indexOf('=', i);
			if (eq < 0) {
				throw new ArchiveException(201, "Attribute without a value: " + text.substring(i).trim() + ".");
			}
			String name = text.substring(i, eq).trim();
			checkName(name);
			int q = eq + 1;
			while (q < n && Character.isWhitespace(text.charAt(q))) {
				q++;
			}
			if (q >= n || (text.charAt(q) != '"' && text.charAt(q) != '\'')) {
				throw new ArchiveException(201, "The value of attribute " + name + " must be quoted.");
			}
			// The value ends at the next quote of the same kind, so the other kind may appear
			// inside it.
			int close = text.indexOf(text.charAt(q), q + 1);
			if (close < 0) {
				throw new ArchiveException(201, "Unterminated value of attribute " + name + ".");
			}
			String value = text.substring(q + 1, close);
			if (value.indexOf('<') >= 0) {
				throw new ArchiveException(201, "'<' is not allowed in the value of attribute " + name + ".");
			}
			// A repeated name fails even when both values agree.
			if (attributes.containsKey(name)) {
				throw new ArchiveException(201, "Attribute " + name + " is repeated.");
			}
			order.add(name);
			attributes.put(name, unescape(value));
			i = close + 1;
		}
	}

	private static void checkName(String name) {
		// The first character must be a letter, '_' or ':'; later ones may also be digits, '-' or
		// '.'.
		if (name.isEmpty() || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_' || name.charAt(0) == ':')) {
			throw new ArchiveException(201, "Invalid XML name '" + name + "'.");
		}
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.')) {
				throw new ArchiveException(201, "Invalid XML name '" + name + "'.");
			}
		}
	}

	/** Resolves the five predefined entities and character references. */
	private static String unescape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c != '&') {
				out.append(c);
				i++;
				continue;
			}
			// Each reference runs to the next ';'. Both "&#x41;" and "&#65;" give 'A'; any name
			// other than the five fails.
			int semi = text.indexOf(';', i);
			if (semi < 0) {
				throw new ArchiveException(206, "Unterminated entity reference.");
			}
			String entity = text.substring(i + 1, semi);
			switch (entity) {
			case "lt": out.append('<'); break;
			case "gt": out.append('>'); break;
			case "amp": out.append('&'); break;
			case "quot": out.append('"'); break;
			case "apos": out.append('\''); break;
			default:
				try {
					if (entity.startsWith("#x")) {
						out.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
					} else if (entity.startsWith("#")) {
						out.appendCodePoint(Integer.parseInt(entity.substring(1)));
					} else {
						throw new ArchiveException(206, "Undefined entity &" + entity + ";.");
					}
				} catch (NumberFormatException e) {
					throw new ArchiveException(206, "Invalid character reference &" + entity + ";.");
				}
			}
			i = semi + 1;
		}
		return out.toString();
	}
}
