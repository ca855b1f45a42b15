package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH client implementation
 */
public class SshClient implements SshTransferEvents {
	//SSH session
	private SshSession session = null;
	
	//listener
	private ProtocolCallbacks listener = null;
	
	/**
	 * Constructor.
	 */
	public SshClient() {
		// All constructors end in the three-argument one; a null Environment makes the client
		// itself the environment.
		this(null);
	}
	
	/**
	 * Constructor.
	 * @param Listener Event listener.
	 */
	public SshClient(ProtocolCallbacks Listener) {
		this(Listener, null);
	}
	
	/**
	 * Constructor.
	 * @param Listener Event listener.
	 * @param Environment Environment object.
	 */
	public SshClient(ProtocolCallbacks Listener, Object Environment) {		
		// Session events are forwarded to this listener, which may be null.
		listener = Listener;
		try {
			//create session object
			session = new SshSession(this, Environment == null ? this : Environment);
			// initializing stays true while defaults are applied and is cleared afterwards even if
			// a setter throws, since that exception is swallowed.
			session.initializing = true;
			
			//default settings
			session.setStrictHostChecking(false);
			session.setKnownHosts("");
			session.setRetries(0);
			session.setPassiveMode(false);
			session.setUser("");
			session.setPassword("");
			session.setProtocolVersion(2);
			
			((SessionConfig) session).setCompressionAlgorithms("none,zlib");
			((SessionConfig) session).setCiphers("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
			((SessionConfig) session).setKeyAlgorithms("");
			
			session.setHost("");
			session.setPort(22);
			session.setHomeDir("");
			session.setRateLimit(0);
			session.setTimeoutSeconds(60);
		}
		catch(ArchiveException e) {
		}
		session.initializing = false;
	}
	
	/**
	 * Set event listener.
	 * @param Listener Listener
	 */
	public void setListener(ProtocolCallbacks Listener) {
		listener = Listener;
	}
	
	/**
	 * Get listing entry count.
	 * @return Entry count.
	 */
	public int count() {
		// Counts entries of the session's current listing; Index arguments below must be below
		// this count.
		return session.getEntries().size();
	}
	
	/**
	 * Get entry name.
	 * @param Index Entry index.
	 * @return Entry name.
	 */
	public String entryName(int Index) {
		// Every listing element is cast to RemoteEntry.
		return ((RemoteEntry) session.getEntries().elementAt(Index)).getName();
	}
	
	/**
	 * Get entry path.
	 * @param Index Entry index.
	 * @return Entry path.
	 */
	public String entryPath(int Index) {
		return ((RemoteEntry) session.getEntries().elementAt(Index)).getPath();	
	}
	
	/**
	 * Return true if directory.
	 * @param Index Entry index.
	 * @return True if directory
	 */
	public boolean entryIsDirectory(int Index) {
		return ((RemoteEntry) session.getEntries().elementAt(Index)).isDirectory();	
	}
	
	/**
	 * Connect.
	 */
	public void connect() {
		// Each wrapper rethrows the session's ArchiveException as DriverException, so callers see
		// a single exception type.
		try {
			session.connect(new ConnectRequest());
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set file permissions.
	 * @param Permissions Access mode.
	 */
	public void setPermissions(int Permissions) {
		// Permissions, directories, remote file, priority and passphrase live in the session's
		// transfer settings, not on the session itself.
		try {
			session.getTransferSettings().setPermissions(Permissions);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set remote directory.
	 * @param RemoteDir Remote directory.
	 */
	public void setRemoteDir(String RemoteDir) {
		try {
			session.getTransferSettings().setRemoteDir(RemoteDir);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set remote file.
	 * @param RemoteFile The file an upload writes and a download reads.
	 */
	public void setRemoteFile(String RemoteFile) {
		try {
			session.getTransferSettings().setRemoteFile(RemoteFile);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set local dir.
	 * @param LocalDir Local directory.
	 */
	public void setLocalDir(String LocalDir) {
		try {
			session.getTransferSettings().setLocalDir(LocalDir);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set priority.
	 * @param Priority Priority
	 */
	public void setPriority(int Priority) {
		try {
			session.getTransferSettings().setPriority(Priority);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set passphrase.
	 * @param Passphrase Passphrase
	 */
	public void setPassphrase(String Passphrase) {
		try {
			session.getTransferSettings().setPassphrase(Passphrase);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set passive mode.
	 * @param Passive True for passive mode; false otherwise.
	 */
	public void setPassive(boolean Passive) {
		try {
			session.setPassiveMode(Passive);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set the login username.
	 * @param User Username
	 */
	public void setUser(String User) {
		try {
			session.setUser(User);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set the login password.
	 * @param Password Password
	 */
	public void setPassword(String Password) {
		try {
			session.setPassword(Password);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Add a proxy server.
	 * @param Type Proxy type.
	 * @param Host Proxy host.
	 * @param Port Proxy port.
	 * @param User Proxy username.
	 */
	public void addProxy(int Type, String Host, String Port, String User) {
		// Proxy and key algorithm settings need the session viewed as SessionConfig.
		try {
			((SessionConfig) session).addProxy(new ProxyServer(Type, Host, Port, User));
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set SSH encryption algorithm for keys.
	 * @param KeyAlgorithms SSH encryption algorithm for keys.
	 */
	public void setKeyAlgorithms(String KeyAlgorithms) {
		try {
			((SessionConfig) session).setKeyAlgorithms(KeyAlgorithms);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set destination host.
	 * @param Host Destination host.
	 */
	public void setHost(String Host) {
		try {
			session.setHost(Host);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set destination port.
	 * @param Port Destination port.
	 */
	public void setPort(int Port) {
		try {
			session.setPort(Port);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set home directory.
	 * @param Dir Home directory.
	 */
	public void setHomeDir(String Dir) {
		try {
			session.setHomeDir(Dir);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Set timeout.
	 * @param Timeout Timeout.
	 */
	public void setTimeoutSeconds(int Timeout) {
		try {
			session.setTimeoutSeconds(Timeout);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Get canonical path.
	 * @param AbsPath Path to resolve.
	 * @return Canonical path.
	 */
	public String canonicalPath(String AbsPath) {
		try {
			return session.canonicalPath(AbsPath);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Close.
	 */
	public void close() {
		try {
			session.close();
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Begin operation.
	 */
	public void begin() {
		try {
			session.begin();
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Commit operation.
	 */
	public void commit() {
		try {
			session.commit();
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Upload data.
	 * @param InStream Source.
	 */
	public void upload(InputStream InStream) {
		try {
			session.upload(InStream);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Download data.
	 * @param OutStream Destination.
	 */
	public void download(OutputStream OutStream) {
		try {
			session.download(OutStream);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Delete a remote file.
	 * @param RemoteFile File to delete.
	 */
	public void deleteFile(String RemoteFile) {
		try {
			session.deleteFile(RemoteFile);
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Refresh the session.
	 */
	public void refresh() {
		try {
			session.refresh();
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Release resources.
	 */
	public void release() {
		try {
			// Does nothing when no session exists.
			if (session != null)session.release();
		}
		catch(ArchiveException e) {
			throw new DriverException(e);
		}
	}
	
	/**
	 * Pass events.
	 */
	@Override
	public void onStatus(int Type, String Message) {
		// Each event goes to the listener when one is set and is dropped otherwise; several arrive
		// under a different listener method name.
		if (listener != null)listener.onLogMessage(Type, Message);
	}
	
	@Override
	public void onEntry(String LocalFile, int State, String Message) {
		if (listener != null)listener.onConnectionEvent(LocalFile, State, Message);
	}
	
	@Override
	public void onFileInfo(String Path, String Permissions, boolean Directory, long Size, String Modified, boolean Update) {
		// File info reaches the listener as onTransferComplete.
		if (listener != null)listener.onTransferComplete(Path, Permissions, Directory, Size, Modified, Update);
	}
	
	@Override
	public void onError(int ErrorCode, String ErrorMessage) {
		// Errors reach the listener as onWarning, and warnings as onMessage.
		if (listener != null)listener.onWarning(ErrorCode, ErrorMessage);
	}

	@Override
	public void onWarning(int WarningCode, String Status, String Message) {
		if (listener != null)listener.onMessage(WarningCode, Status, Message);
	}

	@Override
	public void onDetail(int Part, String Status, String Type, String Body) {
		if (listener != null)listener.onDetail(Part, Status, Type, Body);
	}

	@Override
	public void onNotice(int Verbosity, String Message, String Type) {
		// Notices reach the listener as onStatus.
		if (listener != null)listener.onStatus(Verbosity, Message, Type);
	}
	
	@Override
	public void onList(String[] List) {
		if (listener != null)listener.onArguments(List);
	}

	@Override
	public void onListEntry(String Host, String Name, String Protocol, String Action[], boolean Connected) {
		if (listener != null)listener.onRequest(Host, Name, Protocol, Action, Connected);
	}
	
	@Override
	public void onRecord(byte[] Log, String Origin, String Test, String Actual, String Expected, String Line, boolean[] Cancel) {
		// The Cancel array is shared with the listener, so values it sets are visible to the
		// caller.
		if (listener != null)listener.onPayload(Log, Origin, Test, Actual, Expected, Line, Cancel);
	}

	@Override
	public void onMessage(String Version) {
		if (listener != null)listener.onText(Version);
	}

	@Override
	public void onResult(int Start, String End, String Result) {
		if (listener != null)listener.onCode(Start, End, Result);		
	}

	@Override
	public void onBlock(int Handle, String Host, String EntryProcedure, long ProcessedBytes, int Buffer, byte[] Bytes, boolean[] Cancel) {
		// The Cancel array is shared with the listener, so values it sets are visible to the
		// caller.
		if (listener != null)listener.onRecord(Handle, Host, EntryProcedure, ProcessedBytes, Buffer, Bytes, Cancel);
	}
}
