/*
 * Connects a ConfigurableParser to a ResultSink. The constructor builds and configures the parser
 * with this object as its event listener, decode feeds text to the parser, and each parser
 * callback is passed to the matching sink method. Without a sink, callbacks are dropped while
 * decode still works.
 */
package TelveTra;

public class EventForwarder implements ParserEventListener
{
	private ConfigurableParser parser = null;
	private ResultSink listener = null;

	public EventForwarder()
	{
		this(null);
	}

	public EventForwarder(ResultSink listener)
	{
		this(listener, null);
	}

	/**
	 * A null context is replaced by this object. The initializing flag is raised around the setter
	 * calls and lowered afterwards, and an ArchiveException thrown during setup is ignored.
	 */
	public EventForwarder(ResultSink listener, Object context)
	{
		this.listener = listener;

		try
		{
			parser = new ConfigurableParser(this, context == null ? this : context);
			parser.initializing = true;
			parser.setStrict(false);
			parser.setMode(0);
			parser.c_("");
			parser.g("");
			parser.N(0);
			parser.x(0);
			parser.e_("");
			parser.k(false);
			parser.r("");
			parser.s("us");
			parser.G(0);
			parser.i(60);
		}
		catch (ArchiveException e)
		{
		}
		parser.initializing = false;
	}

	/**
	 * Returns the parser's config result. ArchiveException is rethrown as DriverException, which
	 * must be unchecked because the method declares no throws.
	 */
	public String decode(String text)
	{
		try
		{
			return parser.config(text);
		}
		catch (ArchiveException e)
		{
			throw new DriverException(e);
		}
	}

	/**
	 * Every callback checks listener for null, because the shorter constructors leave it null.
	 */
	@Override
    public void a(String cert, String amount, String bem, String meia)
	{
		if (listener != null)
			listener.writeEntry(cert, amount, bem, meia);
	}

	@Override
    public void g(int length)
	{
		if (listener != null)
			listener.setRowCount(length);
	}

	@Override
    public void a(int offset, String base64)
	{
		if (listener != null)
			listener.setKeyValue(offset, base64);
	}

	@Override
    public void a(String encoding, String text)
	{
		if (listener != null)
			listener.setProperty(encoding, text);
	}

	@Override
    public void a(int event, String content, String m3contact2)
	{
		if (listener != null)
			listener.setTriple(event, content, m3contact2);
	}

	@Override
    public void b(String m3contact2, String language)
	{
		if (listener != null)
			listener.addHeader(m3contact2, language);
	}

	/**
	 * All eleven arguments are passed through unchanged and in the same order.
	 */
	@Override
    public void a(String startTag, String endTag, String appId, long sessionId, String expire, String testEntry, String idDg, String idEf, String idBirth, boolean isBreak, boolean cut)
	{
		if (listener != null)
			listener.addColumn(startTag, endTag, appId, sessionId, expire, testEntry, idDg, idEf, idBirth, isBreak, cut);
	}

	@Override
    public void c(String pageTag, String securitySubstituteTag)
	{
		if (listener != null)
			listener.addNote(pageTag, securitySubstituteTag);
	}

	@Override
    public void a(int begin, long anInt1, long anInt2, int eventNum)
	{
		if (listener != null)
			listener.setRange(begin, anInt1, anInt2, eventNum);
	}

	@Override
    public void a(byte[] symbol48, String idDg, String appId, String expire, boolean[] idx)
	{
		if (listener != null)
			listener.writeBlob(symbol48, idDg, appId, expire, idx);
	}

	/**
	 * n and h reach the sink as beginSection and endSection.
	 */
	@Override
    public void n(String releaseInfo)
	{
		if (listener != null)
			listener.beginSection(releaseInfo);
	}

	@Override
    public void h(int event)
	{
		if (listener != null)
			listener.endSection(event);
	}

	@Override
    public void a(int id3count, long anInt1, int len, byte[] init_cookie)
	{
		if (listener != null)
			listener.writeBinary(id3count, anInt1, len, init_cookie);
	}
}
