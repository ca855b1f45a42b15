// Stand-in for the settings component engine that SettingsAdapter wraps (its protocol is not known here).
package TelveTra;

import java.util.Hashtable;

/**
 * Keeps the settings the adapter gives it. config("name=value") sets a configuration value and
 * config("name") reads it back (empty when unset); a text that is neither raises onError.
 */
class SettingsComponent
{
	public boolean initializing;
	private final SettingsListener listener;
	private final Object target;
	private boolean active;
	private int mode;
	private String filter = "";
	private int level;
	private final Hashtable<String, String> configs = new Hashtable<String, String>();

	SettingsComponent(SettingsListener listener, Object target)
	{
		this.listener = listener;
		this.target = target;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setFilter(String filter)
	{
		this.filter = filter == null ? "" : filter;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public String config(String text)
	{
		if (text == null || text.trim().isEmpty() || text.trim().startsWith("="))
		{
			listener.onError(101, "Invalid configuration setting: '" + text + "'.");
			return "";
		}
		int equals = text.indexOf('=');
		if (equals < 0)
		{
			String value = configs.get(text.trim().toLowerCase());
			return value == null ? "" : value;
		}
		configs.put(text.substring(0, equals).trim().toLowerCase(), text.substring(equals + 1));
		return "";
	}
}
