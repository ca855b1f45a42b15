/*
 * Error listener that records each exception's message as an error event in the request context's
 * event list.
 */
package TelveTra;

public class LoggingListener implements ErrorListener
{
	private RequestContext context;

	public LoggingListener(RequestContext context)
	{
		this.context = context;
	}

	@Override
	public void onError(Exception error)
	{
		logEvent("error", error.getMessage());
	}

	public void logEvent(String type, String message)
	{
		// A null source name becomes an empty string.
		String source = context.source.name == null ? "" : context.source.name;

		context.events.add(source, type, message);
	}
}
