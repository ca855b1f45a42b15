package TelveTra;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The engine's side of a connection: its property table (names compared ignoring case) and
 * its log.
 */
public class ConnectionHolder
{
	private final Hashtable<String, String> properties = new Hashtable<String, String>();

	/** Takes the properties of a connection string ({@code Name=Value;...}) or table. */
	public ConnectionHolder(Hashtable table)
	{
		for (Enumeration keys = table.keys(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			setProperty(key, String.valueOf(table.get(key)));
		}
	}

	/** The value of a property, or null where it is not set. */
	public String getProperty(String name)
	{
		return name == null ? null : properties.get(name.toLowerCase());
	}

	public void setProperty(String name, String value)
	{
		if (value == null)
		{
			properties.remove(name.toLowerCase());
		}
		else
		{
			properties.put(name.toLowerCase(), value);
		}
	}

	public String getOption(String name)
	{
		return getProperty(name);
	}

	public String getOption(String name, String fallback)
	{
		return StringUtils2.defaultIfEmpty(getProperty(name), fallback);
	}

	public void setOption(String name, String value)
	{
		setProperty(name, value);
	}

	public boolean getBoolean(String name, boolean fallback)
	{
		return StringUtils2.toBoolean(getProperty(name), fallback);
	}

	public boolean getBooleanOption(String name, boolean fallback)
	{
		return getBoolean(name, fallback);
	}

	public boolean getBooleanProperty(String name, boolean fallback)
	{
		return getBoolean(name, fallback);
	}

	public boolean getFlag(String name, boolean fallback)
	{
		return getBoolean(name, fallback);
	}

	public int getInt(String name, int fallback)
	{
		return StringUtils2.toInt(getProperty(name), fallback);
	}

	public int getIntProperty(String name, int fallback)
	{
		return getInt(name, fallback);
	}

	// ---- log ----

	/**
	 * Writes a message to the Logfile when its level is at most the Verbosity (1 by default);
	 * level 0 is an error and is always written.
	 */
	public void log(String message, int level, String module, String category)
	{
		String file = getProperty("Logfile");
		if (StringUtils2.isEmpty(file) || level > getInt("Verbosity", 1))
		{
			return;
		}
		String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t"
			+ (module == null ? "" : module) + "\t" + (category == null ? "" : category).trim() + "\t" + message + StringUtils2.LINE_SEPARATOR;
		synchronized (ConnectionHolder.class)
		{
			try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))
			{
				out.write(line);
			}
			catch (IOException e)
			{
				// A log that can't be written must not fail the work being logged.
			}
		}
	}

	public void log(String message, int level)
	{
		log(message, level, "", "");
	}

	public void logMessage(String message, int level, String module, String category)
	{
		log(message, level, module, category);
	}

	public void report(String message, int level, String module, String category)
	{
		log(message, level, module, category);
	}

	/** Logs an event of a kind, as "diskio"/"FileRead", at the most detailed level. */
	public void logEvent(String kind, String name)
	{
		log(kind + ": " + name, 5, "", "Event");
	}
}
