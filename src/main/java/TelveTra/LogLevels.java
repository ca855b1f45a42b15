package TelveTra;

import java.util.Locale;

/**
 * The categories a log line is written under. A category gives its name as it is, for a
 * locale, or qualified with an error code or a connection id.
 */
public final class LogLevels
{
	public static final LogLevels DEFAULT = new LogLevels("Info");

	public static final LogLevels GENERAL = new LogLevels("General");

	public static final LogLevels ERROR = new LogLevels("Error");

	public static final LogLevels WARNING = new LogLevels("Warning");

	public static final LogLevels ALTER = new LogLevels("Alter");

	public static final LogLevels INSTANCE = new LogLevels("Connection");

	private final String name;

	/**
	 * Private, so the six constants are the only instances and == compares them.
	 */
	private LogLevels(String name)
	{
		this.name = name;
	}

	/**
	 * The locale is ignored: every locale gets the same name.
	 */
	public String localize(Locale locale)
	{
		return name;
	}

	public String resolve(Locale locale)
	{
		return localize(locale);
	}

	/** The category with an error code, as in "Error 500". */
	public String forCode(String code)
	{
		// A code that StringUtils2.isEmpty accepts gives the bare name, as in "Error".
		return StringUtils2.isEmpty(code) ? name : name + " " + code;
	}

	/** The category with a connection id, as in "Connection 3". */
	public String forId(Object id)
	{
		return id == null ? name : name + " " + id;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
