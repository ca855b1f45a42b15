package TelveTra;

// <summary>
// Parser adapter allows json parsing.
// </summary>
public class ParserAdapter implements ParserCallback {
	// private //

	// parser
	private JsonParserEngine parser = null;

	// listener
	private ParserListener listener = null;

	// public //

	// contructor
	public ParserAdapter() {
		// With no listener, parser events are dropped until setListener is called; a null handler
		// makes the adapter its own handler.
		this(null);
	}

	// contructor
	public ParserAdapter(ParserListener input) {
		this(input, null);
	}

	// contructor
	public ParserAdapter(ParserListener input, final Object Handler) {
		super();

		// Defaults are applied while initializing is true, and the flag is cleared after this
		// block even when a setter throws. A ChecksumException is swallowed, so the setters after
		// the failing one are skipped.
		try {
			this.listener = input;

			// create new parser
			this.parser = new JsonParserEngine(this, Handler == null ? this : Handler);

			// defaults are being applied
			this.parser.initializing = true;

			this.parser.setCompressionAllowed(false);

			this.parser.setAcceptsComments(true);

			this.parser.setEncoding("");

			this.parser.setNamespace("");

			this.parser.setEndMarker("");

			this.parser.setStartMarker("");

			this.parser.setAutoResolve(false);

			this.parser.setInbetweenLatency(true);

			this.parser.setValue("");

			this.parser.setKey("");

			this.parser.setSeparator("");

			this.parser.setPath("");
		}

		catch (final ChecksumException exception) {
		}

		// defaults applied
		this.parser.initializing = false;
	}

	// <summary>
	// Assigns the event listener.
	// </summary>
	public void setListener(final ParserListener listener) {
		// Null is accepted and turns every handle method into a no-op.
		this.listener = listener;
	}

	/**
	 * This and the other wrappers turn the parser's checked ChecksumException into an unchecked
	 * RuntimeWrapperException.
	 */
	public void setAcceptsComments(final boolean value) {
		try {
			this.parser.setAcceptsComments(value);
		}

		catch (final ChecksumException exception) {
			// panic!
			throw new RuntimeWrapperException(exception);
		}
	}

	public void setEncoding(final String path) {
		try {
			this.parser.setEncoding(path);
		}

		catch (final ChecksumException exception) {
			// panic!
			throw new RuntimeWrapperException(exception);
		}
	}

	public void setNamespace(final String path) {
		try {
			this.parser.setNamespace(path);
		}

		catch (final ChecksumException exception) {
			// panic!
			throw new RuntimeWrapperException(exception);
		}
	}

	// <summary>
	// Returns the number of chunks.
	// </summary>
	public int getCount() {
		// Counts the parser's current chunks; valid indexes for getNameAt and getValueAt run from
		// 0 to this value minus 1.
		return this.parser.getChunks().size();
	}

	// <summary>
	// Returns the name of the Chunk found at the given index.
	// </summary>
	public String getNameAt(final int index) {
		// Throws if the index is out of range or the element is not a JsonChunk.
		return ((JsonChunk) this.parser.getChunks().elementAt(index)).getName();
	}

	// <summary>
	// Returns the value of the Chunk found at the given index.
	// </summary>
	public String getValueAt(final int index) {
		return ((JsonChunk) this.parser.getChunks().elementAt(index)).getValue();
	}

	public String getCurrentPath() {
		return this.parser.getCurrentPath();
	}

	/**
	 * Despite the name, this returns the parser's token type code, the value getTokenType turns
	 * into a name.
	 */
	public int getDepth() {
		return this.parser.getTokenTypeCode();
	}

	// <summary>
	// Returns the format of the Chunk.
	// </summary>
	// <returns>Returns the format of the Chunk.
	// </returns>
	public String getTokenType() {
		try {
			int type = getDepth();

			// Codes 0 to 5 map to names. Any other code raises ChecksumException, which reaches
			// the caller wrapped in RuntimeWrapperException.
			switch (type) {
			// Object
			case 0:
				return "OBJECT";
			// Array
			case 1:
				return "ARRAY";
			// String
			case 2:
				return "STRING";
			// Number
			case 3:
				return "NUMBER";
			// Bool
			case 4:
				return "BOOL";
			// Null
			case 5:
				return "NULL";
			default:
				throw new ChecksumException("The Enum value '" + type + "' is invalid.");
			}
		}

		catch (ChecksumException exception) {
			// panic!
			throw new RuntimeWrapperException(exception);
		}
	}

	public String getCurrentText() {
		return this.parser.getCurrentText();
	}

	public void setSeparator(final String path) {
		try {
			this.parser.setSeparator(path);
		}

		catch (final ChecksumException exception) {
			// panic!
			throw new RuntimeWrapperException(exception);
		}
	}

	public String getLastToken() {
		return this.parser.getLastToken();
	}

	public void feed(final char[] buffer, final int start, final int length) {
		try {
			this.parser.feed(buffer, start, length);
		}

		catch (final ChecksumException exception) {
			// panic!
			throw new RuntimeWrapperException(exception);
		}
	}

	/**
	 * Passes the boundary to the parser's config and returns its result unchanged.
	 */
	public String decode(final String boundary) {
		try {
			return this.parser.config(boundary);
		}

		catch (final ChecksumException exception) {
			// panic!
			throw new RuntimeWrapperException(exception);
		}
	}

	// <summary>
	// Returns the index at the end of a given Chunk.
	// </summary>
	public int getEndIndex(final int index) {
		try {
			return this.parser.getEndIndex(index);
		}

		catch (final ChecksumException exception) {
			// throw wrapped exception
			throw new RuntimeWrapperException(exception);
		}
	}

	public String getTextAt(final int index) {
		try {
			return this.parser.getTextAt(index);
		}

		catch (final ChecksumException exception) {
			// throw wrapped exception
			throw new RuntimeWrapperException(exception);
		}
	}

	public int getLineNumber() {
		try {
			return this.parser.getLineNumber();
		}

		catch (final ChecksumException exception) {
			// throw wrapped exception
			throw new RuntimeWrapperException(exception);
		}
	}

	public boolean isPresent(final String value) {
		try {
			return this.parser.isPresent(value);
		}

		catch (final ChecksumException exception) {
			// throw wrapped exception
			throw new RuntimeWrapperException(exception);
		}
	}

	public void flush() {
		try {
			this.parser.flush();
		}

		catch (final ChecksumException exception) {
			// throw wrapped exception
			throw new RuntimeWrapperException(exception);
		}
	}

	public void skip() {
		try {
			this.parser.skip();
		}

		catch (final ChecksumException exception) {
			// throw wrapped exception
			throw new RuntimeWrapperException(exception);
		}
	}

	public boolean contains(String value) {
		try {
			return this.parser.contains(value);
		}

		catch (final ChecksumException exception) {
			// throw wrapped exception
			throw new RuntimeWrapperException(exception);
		}
	}

	public void release() {
		try {
			// With no parser there is nothing to dispose; the field is not cleared afterwards.
			if (this.parser != null)
				this.parser.dispose();
		}

		catch (final ChecksumException exception) {
			// throw wrapped exception
			throw new RuntimeWrapperException(exception);
		}
	}

	// <summary>
	// Called by the parser.
	// </summary>
	@Override
	public void handleText(final String text) {
		// Each handle method forwards only when a listener is set; otherwise the event is dropped.
		if (this.listener != null)
			this.listener.appendText(text);
	}

	// <summary>
	// Called by the parser.
	// </summary>
	@Override
	public void handleReset() {
		if (this.listener != null)
			this.listener.reset();
	}

	// <summary>
	// Called by the parser.
	// </summary>
	@Override
	public void handleLine(final String text) {
		if (this.listener != null)
			this.listener.writeLine(text);
	}

	// <summary>
	// Called by the parser.
	// </summary>
	@Override
	public void handleTextAt(final int index, final String text) {
		if (this.listener != null)
			this.listener.setAt(index, text);
	}

	// <summary>
	// Called by the parser.
	// </summary>
	@Override
	public void handleName(final String text) {
		if (this.listener != null)
			this.listener.writeName(text);
	}

	// <summary>
	// Called by the parser.
	// </summary>
	@Override
	public void handleValue(final String text) {
		if (this.listener != null)
			this.listener.writeValue(text);
	}

	// <summary>
	// Called by the parser.
	// </summary>
	@Override
	public void handleFinish() {
		if (this.listener != null)
			this.listener.finish();
	}

	// <summary>
	// Called by the parser.
	// </summary>
	@Override
	public void handleKey(final String text) {
		if (this.listener != null)
			this.listener.writeKey(text);
	}
}
