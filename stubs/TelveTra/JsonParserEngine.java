// Stand-in for the JSON parser engine ParserAdapter wraps: it keeps its settings, tokenises the JSON text fed to it into chunks (one per value, in document order) and raises the adapter's events.
package TelveTra;

import java.util.Vector;

class JsonParserEngine extends BasePair {
	private final ParserCallback events;
	private final StringBuilder input = new StringBuilder();
	private final Vector<JsonChunk> chunks = new Vector<JsonChunk>();
	private int lineStart = 0;
	private int lineNumber = 1;
	private String document = "";
	private String lastToken = "";
	private int pos;

	public JsonParserEngine(ParserCallback events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setCompressionAllowed(boolean value) { set("CompressionAllowed", value); }
	public void setAcceptsComments(boolean value) { set("AcceptsComments", value); }
	public void setEncoding(String value) { set("Encoding", value); }
	public void setNamespace(String value) { set("Namespace", value); }
	public void setEndMarker(String value) { set("EndMarker", value); }
	public void setStartMarker(String value) { set("StartMarker", value); }
	public void setAutoResolve(boolean value) { set("AutoResolve", value); }
	public void setInbetweenLatency(boolean value) { set("InbetweenLatency", value); }
	public void setValue(String value) { set("Value", value); }
	public void setKey(String value) { set("Key", value); }
	public void setSeparator(String value) { set("Separator", value); }
	public void setPath(String value) { set("Path", value); }

	/** Reads or sets one setting. */
	public String config(String setting) throws ChecksumException {
		try {
			return translate(setting);
		} catch (ChecksumException e) {
			throw e;
		} catch (ArchiveException e) {
			throw new ChecksumException(e.getCode(), e.getMessage());
		}
	}

	public Vector<JsonChunk> getChunks() { return chunks; }

	private String separator() { return get("Separator").isEmpty() ? "/" : get("Separator"); }

	/** The path the Path setting selects, the root when it is empty. */
	public String getCurrentPath() { return get("Path").isEmpty() ? separator() : get("Path"); }

	private JsonChunk current() {
		for (JsonChunk chunk : chunks)
			if (chunk.path.equals(getCurrentPath()))
				return chunk;
		return null;
	}

	/** The token type of the value at the current path, -1 when there is none. */
	public int getTokenTypeCode() { return current() == null ? -1 : current().type; }

	public String getCurrentText() { return current() == null ? "" : document.substring(current().start, current().end); }

	public String getLastToken() { return lastToken; }

	private JsonChunk chunk(int index) throws ChecksumException {
		if (index < 0 || index >= chunks.size())
			throw new ChecksumException(201, "Chunk index " + index + " out of range.");
		return chunks.get(index);
	}

	public int getEndIndex(int index) throws ChecksumException { return chunk(index).end; }

	public String getTextAt(int index) throws ChecksumException { return document.substring(chunk(index).start, chunk(index).end); }

	public int getLineNumber() throws ChecksumException { return lineNumber; }

	public boolean isPresent(String path) throws ChecksumException {
		for (JsonChunk chunk : chunks)
			if (chunk.path.equals(path))
				return true;
		return false;
	}

	public boolean contains(String name) throws ChecksumException {
		for (JsonChunk chunk : chunks)
			if (chunk.name.equals(name))
				return true;
		return false;
	}

	/** Buffers the text; each line it completes is raised. */
	public void feed(char[] buffer, int start, int length) throws ChecksumException {
		input.append(buffer, start, length);
		for (int i = input.length() - length; i < input.length(); i++) {
			if (input.charAt(i) == '\n') {
				events.handleLine(input.substring(lineStart, i));
				lineStart = i + 1;
				lineNumber++;
			}
		}
	}

	/** Parses the buffered document into chunks, then raises the finish event. */
	public void flush() throws ChecksumException {
		document = input.toString();
		input.setLength(0);
		lineStart = 0;
		chunks.clear();
		pos = 0;
		parseValue("", separator());
		skipSpace();
		if (pos < document.length())
			throw error("Unexpected text after the document");
		events.handleFinish();
	}

	/** Drops the text fed since the last flush. */
	public void skip() throws ChecksumException {
		input.setLength(0);
		lineStart = 0;
	}

	public void dispose() throws ChecksumException {
		skip();
		chunks.clear();
		document = "";
		lastToken = "";
		lineNumber = 1;
		events.handleReset();
	}

	private ChecksumException error(String message) {
		return new ChecksumException(203, message + " at offset " + pos + ".");
	}

	private void skipSpace() throws ChecksumException {
		while (pos < document.length()) {
			char c = document.charAt(pos);
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (c == '/' && pos + 1 < document.length() && (document.charAt(pos + 1) == '/' || document.charAt(pos + 1) == '*')) {
				if (!"true".equals(get("AcceptsComments")))
					throw error("Comments are not accepted");
				boolean line = document.charAt(pos + 1) == '/';
				int end = line ? document.indexOf('\n', pos) : document.indexOf("*/", pos + 2);
				if (end < 0 && !line)
					throw error("Unterminated comment");
				end = end < 0 ? document.length() : line ? end : end + 2;
				events.handleText(document.substring(pos, end));
				pos = end;
			} else {
				return;
			}
		}
	}

	private void expect(char c) throws ChecksumException {
		skipSpace();
		if (pos >= document.length() || document.charAt(pos) != c)
			throw error("Expected '" + c + "'");
		lastToken = String.valueOf(c);
		pos++;
	}

	private void parseValue(String name, String path) throws ChecksumException {
		skipSpace();
		if (pos >= document.length())
			throw error("Unexpected end of the document");
		int index = chunks.size();
		chunks.add(null);
		int start = pos;
		char c = document.charAt(pos);
		int type;
		String value;
		if (c == '{' || c == '[') {
			type = c == '{' ? 0 : 1;
			events.handleName(path);
			expect(c);
			skipSpace();
			char close = type == 0 ? '}' : ']';
			int item = 0;
			if (pos < document.length() && document.charAt(pos) == close) {
				expect(close);
			} else {
				while (true) {
					item++;
					if (type == 0) {
						skipSpace();
						String key = parseString();
						events.handleKey(key);
						expect(':');
						parseValue(key, path + (path.equals(separator()) ? "" : separator()) + key);
					} else {
						parseValue("", path + "[" + item + "]");
					}
					skipSpace();
					if (pos < document.length() && document.charAt(pos) == ',') {
						expect(',');
						continue;
					}
					expect(close);
					break;
				}
			}
			value = document.substring(start, pos);
		} else if (c == '"') {
			type = 2;
			value = parseString();
			events.handleValue(value);
		} else {
			int end = pos;
			while (end < document.length() && "{}[],:".indexOf(document.charAt(end)) < 0 && !Character.isWhitespace(document.charAt(end)))
				end++;
			value = document.substring(pos, end);
			if (value.equals("true") || value.equals("false"))
				type = 4;
			else if (value.equals("null"))
				type = 5;
			else if (value.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
				type = 3;
			else
				throw error("Unexpected token '" + value + "'");
			lastToken = value;
			pos = end;
			events.handleValue(value);
		}
		chunks.set(index, new JsonChunk(name, value, path, type, start, pos));
		events.handleTextAt(index, document.substring(start, pos));
	}

	private String parseString() throws ChecksumException {
		if (pos >= document.length() || document.charAt(pos) != '"')
			throw error("Expected a string");
		int start = pos++;
		StringBuilder text = new StringBuilder();
		while (true) {
			if (pos >= document.length())
				throw error("Unterminated string");
			char c = document.charAt(pos++);
			if (c == '"')
				break;
			if (c != '\\') {
				text.append(c);
				continue;
			}
			if (pos >= document.length())
				throw error("Unterminated string");
			char e = document.charAt(pos++);
			switch (e) {
			case 'n': text.append('\n'); break;
			case 't': text.append('\t'); break;
			case 'r': text.append('\r'); break;
			case 'b': text.append('\b'); break;
			case 'f': text.append('\f'); break;
			case 'u':
				if (pos + 4 > document.length())
					throw error("Bad escape");
				text.append((char) Integer.parseInt(document.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default: text.append(e);
			}
		}
		lastToken = document.substring(start, pos);
		return text.toString();
	}
}
