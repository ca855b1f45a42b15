/*
 * Reads global name/value settings from WEB-INF/RSSBus.xml. The constructor fixes the path once;
 * loadProfile reads the whole file, Base64-decodes it, parses it as a tree and copies each child
 * of /RSSBusGlobalProfile/ into a Hashtable. getValue rereads the file on every call, so edits
 * show up at once.
 */
package TelveTra;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

public class GlobalProfileReader
{
	private String configPath = null;
	
	public GlobalProfileReader(String basePath) {
		// A current user context takes precedence; otherwise basePath is used, and with neither
		// the path stays relative to the working directory.
		UserContext displayCurrent = ContextHolder2.current();
		if (displayCurrent != null)
		{
			configPath = displayCurrent.resolvePath("~/WEB-INF/RSSBus.xml");
		}
		else if (basePath != null)
		{
			configPath = ColumnRefParser.combine(basePath, "WEB-INF/RSSBus.xml");
		}
		else
		{
			configPath = "WEB-INF/RSSBus.xml";
		}
	}
	
	public Hashtable loadProfile() {
		Hashtable profile = null;
		FileInputStream fileInputStream = null;

		try
		{
			if (profile == null)
			{
				profile = new Hashtable();
				// A blank path or a missing file gives an empty table, not null.
				if (! ErrorContext.isBlank(configPath) && new File(configPath).exists())
				{
					ProfileParser parser = new ProfileParser(this,this);
					parser.setStrict(true);

					fileInputStream = new FileInputStream(configPath);
					Binary byteSink = new Binary();
					byte[] buffer = new byte[4096];
					for (int read= 0; (read = fileInputStream.read(buffer)) > 0; ) {
						byteSink.write(buffer, 0, read);
					}

					parser.load(Base64Codec.decode(byteSink.toBytes()));
					parser.select("/RSSBusGlobalProfile/");
					// Select indices start at 1; the parent is reselected after each child so
					// childCount and the next indexed select start from the profile root.
					for (int index= 1; index <= parser.tree.childCount(); ++index)
					{
						parser.select("/RSSBusGlobalProfile/[" + index + "]");
						String name = parser.currentName();
						String value = parser.currentValue();
						// A repeated name overwrites the earlier value; getValue also lowercases
						// its key, so lookups ignore case.
						profile.put(name.toLowerCase(), value);
						parser.select("/RSSBusGlobalProfile/");
					}
				}
			}
		}
		catch (Throwable ex) {
			// a missing or unreadable profile yields the entries read so far
		}
		finally {
			if (fileInputStream != null)
				try {
					fileInputStream.close();
				}
			catch (Exception ex) {
			}
		}
		return profile;
	}

	public String getValue(String key) {
		Hashtable profile = loadProfile();
		return (String)profile.get(key.toLowerCase());
	}
}
