package TelveTra;

import java.util.Hashtable;
import java.util.Vector;

/**
 * rsb:cache [duration="seconds"]: keeps the items a script pushes, by script and input, for the
 * duration (60 seconds when not given). A later run with the same input within it gets the kept
 * items again instead of running.
 */
class CacheSection
{
	static final MatchNames NAMES = new MatchNames("cache", "rsb:cache", "api:cache", "arc:cache");
	/**
	 * Shared by every section. Entries are only replaced, so an expired one stays until its key is
	 * stored again.
	 */
	private static final Hashtable<String, Object[]> CACHE = new Hashtable<String, Object[]>();
	private final long durationMillis;
	private String sourcePath;
	private String key;
	private boolean cached;
	private Vector<ParameterMap> capture;

	public CacheSection(Element element) throws ConfigException
	{
		Hashtable<String, String> a = ElementUtils.readAttributes(element, NAMES.nameOf(element), "duration");
		try
		{
			// Seconds, turned to milliseconds; a missing duration means 60 seconds.
			this.durationMillis = a.get("duration") == null ? 60000L : Long.parseLong(a.get("duration").trim()) * 1000L;
		}
		catch (NumberFormatException e)
		{
			throw new ConfigException(NAMES.nameOf(element), "The duration must be a number of seconds.", element);
		}
		this.sourcePath = element.file == null ? null : element.file.path;
	}

	public void setSourcePath(String sourcePath)
	{
		this.sourcePath = sourcePath;
	}

	/** Replays the kept items when they are fresh, else starts keeping what is pushed. */
	public void begin(RequestContext context) throws ProcessingException
	{
		// The key joins the source path with each input column, lower-cased, and its value, in
		// column order. Column case does not split keys, but column order does.
		StringBuilder k = new StringBuilder(String.valueOf(sourcePath));
		TelveTra.Record input = context.getCurrentItem().toRecord();
		for (int i = 0; i < input.getColumns().size(); i++)
			k.append('\n').append(input.getColumns().get(i).toLowerCase()).append('=').append(input.getValue(i));
		key = k.toString();
		Object[] entry = CACHE.get(key);
		// An entry counts only before its expiry time.
		cached = entry != null && ((Long) entry[0]).longValue() > System.currentTimeMillis();
		if (cached)
		{
			Vector items = (Vector) entry[1];
			for (int i = 0; i < items.size(); i++)
				context.output((ParameterMap) items.get(i));
		}
		else
			capture = context.startCapture();
	}

	public boolean isCached()
	{
		return cached;
	}

	/** Stops keeping items; they are stored only when the run ended without an error. */
	public void end(RequestContext context, Exception error)
	{
		if (capture == null)
			return;
		context.stopCapture(capture);
		// A replayed or failed run stores nothing; the expiry counts from the end of the run.
		if (error == null && !cached)
			CACHE.put(key, new Object[] { Long.valueOf(System.currentTimeMillis() + durationMillis), capture });
		capture = null;
	}
}
