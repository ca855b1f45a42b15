// Stand-in for the connection engine ConnectionWrapper wraps (its protocol is not shown in this sample): it keeps its settings, reads a listing (a banner line, then one entry name a line) from a stream and raises the wrapper's events.
package TelveTra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

class ConnectionComponent extends ConnectionBase implements StreamLoader {
	public boolean configuring = false;
	private final ResultEvents events;
	private final Vector<EntryInfo> entries = new Vector<EntryInfo>();
	private String banner = "";

	public ConnectionComponent(ResultEvents events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setEnabled(boolean value) { set("Enabled", value); }
	public void setHost(String value) { set("Host", value); }
	public void setLevel(int value) { set("Level", value); }
	public void setUser(String value) { set("User", value); }
	public void setPath(String value) { set("Path", value); }
	public void setKeepAlive(boolean value) { set("KeepAlive", value); }

	public Vector<EntryInfo> getEntries() { return entries; }

	public String getBanner() { return banner; }

	public String config(String setting) throws ChecksumException { return applyConfig(setting); }

	/** Reads the banner and the entries; each entry is raised, then their count. */
	public void load(InputStream in) throws ChecksumException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line = reader.readLine();
			if (line == null)
				throw new ChecksumException(301, "No banner received.");
			banner = line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty())
					continue;
				entries.add(new EntryInfo(line));
				events.writeEntry(line, entries.size() - 1, line.length(), get("Path"), null);
			}
			events.writeCount(entries.size());
		} catch (IOException e) {
			throw new ChecksumException(302, e.getMessage());
		}
	}

	public void reset() throws ChecksumException {
		entries.clear();
		banner = "";
	}

	public void shutdown() throws ChecksumException {
		reset();
		setEnabled(false);
	}
}
