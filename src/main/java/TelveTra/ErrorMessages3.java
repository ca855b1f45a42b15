/*
 * Supplies message text for ProcessingException instances built with code "500". Its private
 * translation table starts empty and nothing here adds to it, so getMessage returns the given
 * message as is. error formats a message with parameters, and errorFrom reuses an exception's
 * message.
 */
package TelveTra;

import java.util.Hashtable;

public class ErrorMessages3 implements MessageProvider
{
	public static ErrorMessages3 INSTANCE = new ErrorMessages3();
	private Hashtable<String, String> messages = null;

	protected ErrorMessages3()
	{
		messages = new Hashtable<String, String>();
	}

	public static ProcessingException error(String message, Object... params)
	{
		return Messages.create(INSTANCE, "500", message, params);
	}

	public static ProcessingException errorFrom(Exception e)
	{
		return Messages.create(INSTANCE, "500", StringUtils2.getExceptionMessage(e), new String[0]);
	}

	@Override
	public String getMessage(String key, String message)
	{
		String res = message;

		if (key.equals(Messages.LANGUAGE))
		{
			String alt = messages.get(message);

			if (!StringUtils2.isNullOrEmpty(alt))
			{
				res = alt;
			}
		}

		return res;
	}
}
