/*
 * Connects a ConfigurableReader to a ReaderEventHandler. The constructor creates the reader with
 * this object as its event listener and sets its options, decode hands text to the reader, and
 * each reader callback is passed on to the handler. Calls are dropped when no handler was given.
 */
package TelveTra;

public class ReaderEventForwarder implements ReaderEventListener
{
	private ConfigurableReader reader = null;
	private ReaderEventHandler listener = null;

	public ReaderEventForwarder()
	{
		this(null);
	}

	public ReaderEventForwarder(ReaderEventHandler listener)
	{
		this(listener, null);
	}

	/**
	 * A null context is replaced by this object. The initializing flag brackets the option
	 * setters, and an ArchiveException from setup is ignored.
	 */
	public ReaderEventForwarder(ReaderEventHandler listener, Object context)
	{
		this.listener = listener;

		try
		{
			reader = new ConfigurableReader(this, context == null ? this : context);
			reader.initializing = true;
			reader.setStrict(false);
			reader.c_("");
			reader.N(0);
			reader.e_("");
			reader.k(false);
			reader.G(0);
			reader.i(60);
		}
		catch (ArchiveException e)
		{
		}
		reader.initializing = false;
	}

	/**
	 * ArchiveException is turned into DriverException, so callers see only an unchecked exception.
	 */
	public String decode(String text)
	{
		try
		{
			return reader.config(text);
		}
		catch (ArchiveException e)
		{
			throw new DriverException(e);
		}
	}

	@Override
    public void g(int length)
	{
		if (listener != null)
			listener.a(length);
	}

	@Override
    public void a(int offset, String base64)
	{
		if (listener != null)
			listener.a(offset, base64);
	}

	@Override
    public void a(int sourceId, int destId, boolean[] fields)
	{
		if (listener != null)
			listener.a(sourceId, destId, fields);
	}

	@Override
    public void a(String encoding, String text)
	{
		if (listener != null)
			listener.a(encoding, text);
	}

	@Override
    public void a(int event, String content, String m3contact2)
	{
		if (listener != null)
			listener.a(event, content, m3contact2);
	}

	@Override
    public void a(int begin, long anInt1, long anInt2, int eventNum)
	{
		if (listener != null)
			listener.a(begin, anInt1, anInt2, eventNum);
	}

	/**
	 * The ten arguments are passed on unchanged and in order; idEf is a long here.
	 */
	@Override
    public void a(String startTag, String endTag, String docType, String securitySubstituteTag, int elementCount, String pageTag, String testEntry, long idEf,
			String idBirth, boolean cut)
	{
		if (listener == null)
			return;

		listener.a(startTag, endTag, docType, securitySubstituteTag, elementCount, pageTag, testEntry, idEf, idBirth, cut);
	}

	@Override
    public void a(byte[] symbol48, String idDg, String appId, String expire, boolean[] idx)
	{
		if (listener != null)
			listener.a(symbol48, idDg, appId, expire, idx);
	}

	/**
	 * The names change here: n reaches the handler's a(String) and h reaches its b(int), so
	 * renaming either side must keep this mapping.
	 */
	@Override
    public void n(String releaseInfo)
	{
		if (listener != null)
			listener.a(releaseInfo);
	}

	@Override
    public void h(int event)
	{
		if (listener != null)
			listener.b(event);
	}

	@Override
    public void a(int id3count, long anInt1, int len, byte[] init_cookie)
	{
		if (listener != null)
			listener.a(id3count, anInt1, len, init_cookie);
	}
}
