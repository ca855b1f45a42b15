// Stand-in for the remote file client engine ClientSessionAdapter wraps (its protocol is not shown in this sample): it keeps the settings its facade gives it and raises the facade's events. No network is used: a "file:" URI names a local folder, whose files become the listed entries.
package TelveTra;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Vector;

class FileClientBase extends BasePair {
	private final ClientEventHandler events;
	private final Vector<SettingsCopy> entries = new Vector<SettingsCopy>();

	public FileClientBase(ClientEventHandler events, Object owner) {
		super(events, owner);
		this.events = events;
	}

	public void setActive(boolean value) { set("Active", value); }
	public void setTransferMode(int value) { set("TransferMode", value); }
	public void setCompressionMethod(int value) { set("CompressionMethod", value); }
	public void setLastError(int value) { set("LastError", value); }
	public void setUser(String value) { set("User", value); }
	public void setHost(String value) { set("Host", value); }
	public void setPassive(boolean value) { set("Passive", value); }
	public void setPassword(String value) { set("Password", value); }
	public void setOverwrite(boolean value) { set("Overwrite", value); }
	public void setArchiveComment(String value) { set("ArchiveComment", value); }
	public void setFileName(String value) { set("FileName", value); }

	public Vector<SettingsCopy> getEntries() { return entries; }

	/** Sets the URI; a "file:" URI of a folder lists its files (sorted by name) and raises their names. */
	public void setUri(String uri) throws ChecksumException {
		set("Uri", uri);
		entries.clear();
		if (!uri.startsWith("file:"))
			return;
		File[] files = new File(URI.create(uri)).listFiles();
		if (files == null)
			throw new ChecksumException(304, "No such folder: " + uri);
		Arrays.sort(files);
		String[] names = new String[files.length];
		boolean[] hidden = new boolean[files.length];
		for (int i = 0; i < files.length; i++) {
			SettingsCopy entry = new SettingsCopy();
			entry.setName(files[i].getName());
			entry.setSize(files[i].length());
			entry.setTime(files[i].lastModified());
			entries.add(entry);
			names[i] = files[i].getName();
			hidden[i] = files[i].isHidden();
		}
		events.onNames(names, hidden);
	}

	/** Reads or sets one setting; a set is reported to the facade. */
	public String query(String setting) throws ChecksumException {
		String value;
		try {
			value = translate(setting);
		} catch (ChecksumException e) {
			throw e;
		} catch (ArchiveException e) {
			throw new ChecksumException(e.getCode(), e.getMessage());
		}
		if (setting.indexOf('=') >= 0)
			events.onList(1, new String[] { setting });
		return value;
	}

	public void disconnect() throws ChecksumException {
		entries.clear();
		setActive(false);
	}

	public void dispose() throws ChecksumException {
		disconnect();
	}
}
