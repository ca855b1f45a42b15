// Stand-in for the SSH session engine that SshClient, SshSessionAdapter and SessionConfigWrapper wrap: it keeps the settings its facades give it and raises their events. No network is used: the "server" is the local file system, paths resolved against HomeDir (refresh lists the folder RemoteDir names; an upload within begin/commit writes the file RemoteFile names, or is only counted when none is named; download reads RemoteFile; deleteFile deletes). A host for which a test registered accounts (addAccount) refuses any other user and password at connect; any other host takes every user.
package TelveTra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Vector;

class SshSession extends SshSessionBase {
	private static final Map<String, Map<String, String>> ACCOUNTS = new ConcurrentHashMap<String, Map<String, String>>();
	public boolean configuring = false;
	private final SshTransferEvents transferEvents;
	private final SshEventHandler sessionEvents;
	private final CatalogEvents catalogEvents;
	private final Vector<RemoteEntry> entries = new Vector<RemoteEntry>();
	private final SshTransferSettings transferSettings = new SshTransferSettings();
	private boolean connected;
	private boolean transferring;
	private long transferred;

	public SshSession(SshTransferEvents events, Object owner) { this(events, owner, events, null, null); }

	public SshSession(SshEventHandler events, Object owner) { this(events, owner, null, events, null); }

	public SshSession(CatalogEvents events, Object owner) { this(events, owner, null, null, events); }

	private SshSession(Object callback, Object owner, SshTransferEvents transferEvents, SshEventHandler sessionEvents, CatalogEvents catalogEvents) {
		super(callback, owner);
		this.transferEvents = transferEvents;
		this.sessionEvents = sessionEvents;
		this.catalogEvents = catalogEvents;
	}

	public void setStrictHostChecking(boolean value) { set("StrictHostChecking", value); }
	public void setKnownHosts(String value) { set("KnownHosts", value); }
	public void setRetries(int value) { set("Retries", value); }
	public void setPassiveMode(boolean value) { set("PassiveMode", value); }
	public void setPassword(String value) { set("Password", value); }
	public void setProtocolVersion(int value) { set("ProtocolVersion", value); }
	public void setHomeDir(String value) { set("HomeDir", value); }
	public void setRateLimit(int value) { set("RateLimit", value); }
	public void setTimeoutSeconds(int value) { set("Timeout", value); }
	public void setTimeout(int value) { setTimeoutSeconds(value); }
	public void setActive(boolean value) { set("Active", value); }
	public void setEnabled(boolean value) { set("Enabled", value); }
	public void setLocalPort(int value) { set("LocalPort", value); }
	public void setAuthMode(int value) { set("AuthMode", value); }
	public void setAuthMethods(String value) { set("AuthMethods", value); }

	public Vector<RemoteEntry> getEntries() { return entries; }

	public SshTransferSettings getTransferSettings() { return transferSettings; }

	private String configure(String setting) throws ChecksumException {
		try {
			return translate(setting);
		} catch (ChecksumException e) {
			throw e;
		} catch (ArchiveException e) {
			throw new ChecksumException(e.getCode(), e.getMessage());
		}
	}

	/** Reads or sets one setting; a set is reported to SshSessionAdapter as a message. */
	public String query(String setting) throws ChecksumException {
		String value = configure(setting);
		if (setting.indexOf('=') >= 0 && sessionEvents != null)
			sessionEvents.onMessage("Set " + setting);
		return value;
	}

	/** Reads or sets one setting; a set is reported to SessionConfigWrapper as a status line. */
	public String config(String setting) throws ChecksumException {
		String value = configure(setting);
		if (setting.indexOf('=') >= 0 && catalogEvents != null)
			catalogEvents.writeStatus("Set " + setting, 0, new boolean[0]);
		return value;
	}

	/** Lets a host's "server" know an account; from then on the host refuses any other. */
	public static void addAccount(String host, String user, String password) {
		ACCOUNTS.computeIfAbsent(host, h -> new ConcurrentHashMap<String, String>()).put(user, password);
	}

	/** Connects to Host:Port; a host must be set, and User and Password be one of its accounts where it has any. */
	public void connect(ConnectRequest request) throws ArchiveException {
		if (get("Host").isEmpty())
			throw new ArchiveException(301, "No host specified.");
		Map<String, String> accounts = ACCOUNTS.get(get("Host"));
		if (accounts != null && !get("Password").equals(accounts.get(get("User"))))
			throw new ArchiveException(306, "Authentication failed for user '" + get("User") + "' on " + get("Host") + ".");
		connected = true;
		if (transferEvents != null)
			transferEvents.onStatus(1, "Connected to " + get("Host") + ":" + get("Port") + " as " + get("User") + ".");
	}

	private void checkConnected() throws ArchiveException {
		if (!connected)
			throw new ArchiveException(302, "Not connected.");
	}

	/** A path made absolute against HomeDir ("/" when empty), with "." and ".." resolved. */
	public String canonicalPath(String path) throws ArchiveException {
		String home = get("HomeDir").isEmpty() ? "/" : get("HomeDir");
		String full = path.startsWith("/") ? path : home + "/" + path;
		Deque<String> parts = new ArrayDeque<String>();
		for (String part : full.split("/")) {
			if (part.isEmpty() || part.equals("."))
				continue;
			if (part.equals("..")) {
				if (parts.isEmpty())
					throw new ArchiveException(303, "Path leaves the root: " + path);
				parts.removeLast();
			} else {
				parts.addLast(part);
			}
		}
		return "/" + String.join("/", parts);
	}

	/** Lists the folder RemoteDir names, one entry (and one file-info event) per file, sorted by name. */
	public void refresh() throws ArchiveException {
		checkConnected();
		String dir = canonicalPath(transferSettings.remoteDir);
		File[] files = new File(dir).listFiles();
		if (files == null)
			throw new ArchiveException(304, "No such directory: " + dir);
		Arrays.sort(files);
		entries.clear();
		for (File file : files) {
			String path = dir.endsWith("/") ? dir + file.getName() : dir + "/" + file.getName();
			entries.add(new RemoteEntry(file.getName(), path, file.isDirectory()));
			if (transferEvents != null)
				transferEvents.onFileInfo(path, Integer.toOctalString(transferSettings.permissions), file.isDirectory(), file.length(), String.valueOf(file.lastModified()), false);
		}
	}

	public void begin() throws ArchiveException {
		checkConnected();
		transferring = true;
		transferred = 0;
	}

	/** The file of a transfer where RemoteFile names one, else the folder RemoteDir names. */
	private String transferPath() {
		return transferSettings.remoteFile.isEmpty() ? transferSettings.remoteDir : transferSettings.remoteFile;
	}

	/** Copies a stream, reporting each block. */
	private void copy(InputStream in, OutputStream out) throws ArchiveException {
		byte[] block = new byte[8192];
		try {
			for (int n; (n = in.read(block)) > 0;) {
				out.write(block, 0, n);
				transferred += n;
				if (transferEvents != null)
					transferEvents.onBlock(0, get("Host"), transferPath(), transferred, n, Arrays.copyOf(block, n), new boolean[1]);
			}
		} catch (IOException e) {
			throw new ArchiveException(e);
		}
	}

	/** Writes one upload within a begun transfer to the file RemoteFile names (only counted when none is named). */
	public void upload(InputStream in) throws ArchiveException {
		if (!transferring)
			throw new ArchiveException(305, "No transfer was begun.");
		if (transferSettings.remoteFile.isEmpty()) {
			copy(in, OutputStream.nullOutputStream());
			return;
		}
		File file = new File(canonicalPath(transferSettings.remoteFile));
		file.getParentFile().mkdirs();
		try (OutputStream out = new java.io.FileOutputStream(file)) {
			copy(in, out);
		} catch (IOException e) {
			throw new ArchiveException(e);
		}
	}

	/** Copies the file RemoteFile names to a stream. */
	public void download(OutputStream out) throws ArchiveException {
		checkConnected();
		String path = canonicalPath(transferSettings.remoteFile);
		transferred = 0;
		try (InputStream in = new java.io.FileInputStream(path)) {
			copy(in, out);
		} catch (IOException e) {
			throw new ArchiveException(304, "No such file: " + path);
		}
	}

	/** Deletes a file. */
	public void deleteFile(String path) throws ArchiveException {
		checkConnected();
		File file = new File(canonicalPath(path));
		if (!file.isFile() || !file.delete())
			throw new ArchiveException(304, "No such file: " + file);
	}

	public void commit() throws ArchiveException {
		if (!transferring)
			throw new ArchiveException(305, "No transfer was begun.");
		transferring = false;
		if (transferEvents != null)
			transferEvents.onEntry(transferPath(), 2, transferred + " bytes transferred.");
	}

	public void close() throws ArchiveException {
		boolean was = connected;
		connected = false;
		transferring = false;
		if (was && transferEvents != null)
			transferEvents.onStatus(1, "Disconnected.");
	}

	public void release() throws ArchiveException {
		close();
		entries.clear();
	}
}
