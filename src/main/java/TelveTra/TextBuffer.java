package TelveTra;

import java.util.Hashtable;

/**
 * Reads the JSON document given to setText and raises its events on the listener: each member of
 * the root object (or item of the root array, named "") is an element whose value comes as
 * characters. Settings, through config("Name=value"): FireEventsOnBrackets (default true) makes
 * the members of nested objects and arrays elements of their own; when false a nested object or
 * array comes whole, as its JSON text. StringProcessingOptions (default 0): 1 takes the quotes off
 * string values, 2 decodes their escapes. Other settings are kept as given. Strict mode refuses
 * comments; otherwise they are raised through onComment. A malformed document stops at the error,
 * which goes to the listener's onError, or is thrown when there is no listener.
 */
class TextBuffer
{
	static final int SYNTAX_ERROR = 201;

	private final Hashtable<String, String> settings = new Hashtable<String, String>();
	/**
	 * Strict by default: comments fail the parse until setStrict(false) is called.
	 */
	private boolean strict = true;
	private TextBufferListener listener;
	/**
	 * Set while a nested container is read whole, to hold back its events and comments.
	 */
	private boolean quiet;
	private String text = "";
	private int pos;

	TextBuffer()
	{
		// Names are stored lower-case, and config lowers the name it is given, so setting names
		// ignore case.
		settings.put("fireeventsonbrackets", "true");
		settings.put("stringprocessingoptions", "0");
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public void setListener(TextBufferListener listener)
	{
		this.listener = listener;
	}

	/** "Name=value" sets a setting and gives its former value; "Name" alone gives its value. */
	public String config(String setting)
	{
		// The setting splits at the first '=': "A = b=c" sets "a" to "b=c". An unknown name gives
		// null.
		int eq = setting.indexOf('=');
		String name = (eq < 0 ? setting : setting.substring(0, eq)).trim().toLowerCase();
		String value = settings.get(name);
		if (eq >= 0)
			settings.put(name, setting.substring(eq + 1).trim());
		return value;
	}

	/** Drops the document read last. */
	public void reset()
	{
		text = "";
		pos = 0;
		quiet = false;
	}

	public void setText(String value) throws ProcessingException
	{
		// reset clears quiet and the position, so a document that failed midway does not affect
		// the next.
		reset();
		text = value == null ? "" : value;
		try
		{
			if (listener != null)
				listener.onStartDocument();
			skipSpace();
			char c = peek();
			// A scalar root, such as 42, becomes one element named "".
			if (c == '{' || c == '[')
				readContainer();
			else
				readElement("");
			skipSpace();
			// Only white space, and comments when not strict, may follow the root.
			if (pos < text.length())
				throw error("Unexpected text after the document");
			if (listener != null)
				listener.onEndDocument();
		}
		catch (ProcessingException e)
		{
			// Without a listener the error propagates. With one it is reported and setText returns
			// normally; events already raised stand and onEndDocument is not called.
			if (listener == null)
				throw e;
			listener.onError(SYNTAX_ERROR, e.getMessage());
		}
	}

	/** The members of an object or the items of an array, each as an element. */
	private void readContainer() throws ProcessingException
	{
		char open = text.charAt(pos++);
		char close = open == '{' ? '}' : ']';
		skipSpace();
		// An empty object or array raises no member events.
		if (peek() == close)
		{
			pos++;
			return;
		}
		while (true)
		{
			String name = "";
			if (open == '{')
			{
				if (peek() != '"')
					throw error("Expected a member name");
				// Option 3 takes the quotes off and decodes escapes, so the name arrives as plain
				// text.
				name = readString(3);
				skipSpace();
				if (peek() != ':')
					throw error("Expected ':'");
				pos++;
			}
			readElement(name);
			skipSpace();
			char c = peek();
			if (c != close && c != ',')
				throw error("Expected ',' or '" + close + "'");
			// Consumes the ',' or the closing bracket. After a trailing comma, a '}' fails as a
			// missing member name and a ']' fails as an unexpected character.
			pos++;
			if (c == close)
				return;
			skipSpace();
		}
	}

	private void readElement(String name) throws ProcessingException
	{
		// The start event comes before the value is parsed, so an error inside the value leaves
		// the element unclosed.
		if (!quiet && listener != null)
			listener.onStartElement(name);
		skipSpace();
		char c = peek();
		String value;
		if (c == '{' || c == '[')
		{
			// Any value but "true" (any case) gives nested containers whole.
			if ("true".equalsIgnoreCase(settings.get("fireeventsonbrackets")))
			{
				readContainer();
				value = null;
			}
			else
			{
				// the nested container is read without events and given whole
				int start = pos;
				// If readContainer throws, quiet stays set until the next reset.
				boolean wasQuiet = quiet;
				quiet = true;
				readContainer();
				quiet = wasQuiet;
				// The raw text of the container, comments included: {"a": [1, 2]} gives "a" the
				// characters [1, 2].
				value = text.substring(start, pos);
			}
		}
		else if (c == '"')
		{
			value = readString(StringUtils2.toInt(settings.get("stringprocessingoptions"), 0));
		}
		else
		{
			value = readLiteral();
		}
		if (!quiet && listener != null)
		{
			// A container read with events gives only start and end, with no characters.
			if (value != null)
				listener.onCharacters(value);
			listener.onEndElement(name);
		}
	}

	/** A string token; options 1 takes its quotes off, 2 decodes its escapes. */
	private String readString(int options) throws ProcessingException
	{
		int start = pos++;
		StringBuilder decoded = new StringBuilder();
		while (true)
		{
			// next fails at the end of the text, so an unterminated string is an error.
			char c = next();
			if (c == '"')
				break;
			if (c != '\\')
			{
				decoded.append(c);
				continue;
			}
			char e = next();
			switch (e)
			{
				case 'n': decoded.append('\n'); break;
				case 't': decoded.append('\t'); break;
				case 'r': decoded.append('\r'); break;
				case 'b': decoded.append('\b'); break;
				case 'f': decoded.append('\f'); break;
				case 'u':
					// Exactly four hex digits must follow; each escape becomes one char, so a
					// surrogate pair comes out as two.
					if (pos + 4 > text.length() || !text.substring(pos, pos + 4).matches("[0-9a-fA-F]{4}"))
						throw error("Bad \\u escape");
					decoded.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				case '"': case '\\': case '/': decoded.append(e); break;
				default: throw error("Bad escape '\\" + e + "'");
			}
		}
		// Without option 2 the raw text between the quotes is kept undecoded, though the loop
		// above has already rejected bad escapes.
		String inner = (options & 2) != 0 ? decoded.toString() : text.substring(start + 1, pos - 1);
		// Option 0 gives the token with its quotes, 1 the raw inner text, and 3 the decoded inner
		// text.
		return (options & 1) != 0 ? inner : "\"" + inner + "\"";
	}

	/** A number, true, false or null. */
	private String readLiteral() throws ProcessingException
	{
		int start = pos;
		// The token ends at a structural character, a quote, a '/' or white space; '/' stops it so
		// that a comment right after it is seen.
		while (pos < text.length() && ",:{}[]\"/".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos)))
			pos++;
		String token = text.substring(start, pos);
		// Only JSON's number grammar and lower-case true, false and null pass, so 01, .5, +1 and
		// True all fail.
		if (!token.matches("true|false|null|-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
		{
			// Rewinds so the error reports the token's start offset.
			pos = start;
			throw error(token.isEmpty() ? "Unexpected '" + peek() + "'" : "Unexpected token '" + token + "'");
		}
		return token;
	}

	/** Skips white space, and comments where the mode is not strict. */
	private void skipSpace() throws ProcessingException
	{
		while (pos < text.length())
		{
			char c = text.charAt(pos);
			if (Character.isWhitespace(c))
			{
				pos++;
				continue;
			}
			// A lone '/' is not a comment and is left for the caller to reject.
			if (c != '/' || pos + 1 >= text.length() || (text.charAt(pos + 1) != '/' && text.charAt(pos + 1) != '*'))
				return;
			if (strict)
				throw error("Comments are not allowed");
			boolean line = text.charAt(pos + 1) == '/';
			int end = line ? text.indexOf('\n', pos) : text.indexOf("*/", pos + 2);
			if (end < 0 && !line)
				throw error("Unterminated comment");
			if (end < 0)
				end = text.length();
			if (!quiet && listener != null)
				listener.onComment(text.substring(pos + 2, end));
			pos = line ? end : end + 2;
		}
	}

	private char peek() throws ProcessingException
	{
		if (pos >= text.length())
			throw error("Unexpected end of the document");
		return text.charAt(pos);
	}

	private char next() throws ProcessingException
	{
		char c = peek();
		pos++;
		return c;
	}

	private ProcessingException error(String message)
	{
		// The offset is a 0-based char index into the text.
		return new ProcessingException(String.valueOf(SYNTAX_ERROR), message + " at offset " + pos + ".");
	}
}
