package TelveTra;

/**
 * Sets up a client session with default settings and relays the session events to an optional listener.
 *
 */
public class ClientSessionAdapter implements ClientEventHandler
{
	/**
	 * Assigned only in the constructor and never replaced afterwards.
	 */
	private FileClientBase session = null;
	private ClientEventListener listener = null;

	/**
	 * Create a session adapter with no session event listener.
	 */
	public ClientSessionAdapter()
	{
		this(null);
	}

	/**
	 * Create a session adapter with an attached session event listener.
	 * @param listener the session listener
	 */
	public ClientSessionAdapter(ClientEventListener listener)
	{
		this(listener, null);
	}

	/**
	 * Create a session adapter with an attached session event listener.
	 * @param listener the session listener
	 * @param client the object handed to the session; this adapter is used when null
	 */
	public ClientSessionAdapter(ClientEventListener listener, Object client)
	{
		this.listener = listener;
		try
		{
			// When no client object is given, this adapter itself is handed to the session in its
			// place.
			session = new FileClientBase(this, client == null ? this : client);
			// The initializing flag stays raised while the defaults below are applied. It is
			// cleared at the end whether or not a setter threw ChecksumException.
			session.initializing = true;
			session.setActive(false);
			session.setUri("");
			session.setTransferMode(4);
			session.setCompressionMethod(0);
			session.setLastError(0);
			session.setUser("");
			((FileClientBase) session).setHost("");
			session.setPassive(true);
			session.setPassword("");
			((FileClientBase) session).setOverwrite(true);
			session.setArchiveComment("");
		}
		catch (ChecksumException ex)
		{
			// A ChecksumException here is not reported. Any defaults after the failing setter are
			// then left unapplied.
			;
		}
		session.initializing = false;
	}

	/**
	 * Sets the URI of the session.
	 * @param uri the URI
	 */
	public void connect(String uri)
	{
		// Each public method turns the checked ChecksumException into a DriverException, so
		// callers need no checked handling.
		try
		{
			session.setUri(uri);
		}
		catch (ChecksumException ex)
		{
			throw new DriverException(ex);
		}
	}

	/**
	 * Set the host of the session.
	 * @param host the host
	 */
	public void setHost(String host)
	{
		try
		{
			((FileClientBase) session).setHost(host);
		}
		catch (ChecksumException ex)
		{
			throw new DriverException(ex);
		}
	}

	/**
	 * Get the number of entries listed by the session.
	 * @return the number of entries
	 */
	public int getEntryCount()
	{
		return session.getEntries().size();
	}

	/**
	 * Get the entry name at a specified list index.
	 * @param index the list index
	 * @return the entry name in the list at the specified index
	 */
	public String getEntryName(int index)
	{
		// Every entry is cast to SettingsCopy, and the index should be below getEntryCount().
		return ((SettingsCopy)session.getEntries().elementAt(index)).getName();
	}

	/**
	 * Passes the given text to the session and returns its answer.
	 * @param name the text to pass to the session
	 * @return the answer of the session
	 */
	public String resolve(String name)
	{
		try
		{
			return session.query(name);
		}
		catch (ChecksumException ex)
		{
			throw new DriverException(ex);
		}
	}

	/**
	 * Sets the file name.
	 * @param name the file name
	 */
	public void setName(String name)
	{
		try
		{
			((FileClientBase) session).setFileName(name);
		}
		catch (ChecksumException ex)
		{
			throw new DriverException(ex);
		}
	}

	/**
	 * Disconnects from the host.
	 */
	public void disconnect()
	{
		try
		{
			session.disconnect();
		}
		catch (ChecksumException ex)
		{
			throw new DriverException(ex);
		}
	}

	/**
	 * Releases the session, if there is one.
	 */
	public void close()
	{
		try
		{
			// Only close() checks for a missing session; the other methods assume the constructor
			// created one.
			if (session != null)
				session.dispose();
		}
		catch (ChecksumException ex)
		{
			throw new DriverException(ex);
		}
	}

        /// ClientEventHandler methods

        @Override
        public void onConfirm(int size, boolean[] entries)
        {
                // Each event below is forwarded only when a listener was given; otherwise it is
                // dropped.
                if (listener != null)
                         listener.onConfirm(size, entries);
        }

        @Override
        public void onProgress(int size)
        {
                if (listener != null)
                         listener.onProgress(size);
        }

        @Override
        public void onEntry(String schema, int typeId, int userDataType, String typeName, boolean[] isAutoIncrement)
        {
                if (listener != null)
                        listener.onEntry(schema, typeId, userDataType, typeName, isAutoIncrement);
        }

	@Override
	public void onNames(String[] tables, boolean[] hiddenFiles)
	{
		if (listener != null)
			listener.onNames(tables, hiddenFiles);
	}

	@Override
	public void onList(int fileSize, String[] packageName)
	{
		if (listener != null)
			listener.onList(fileSize, packageName);
	}

	@Override
	public void onTransfer(byte[] internalRow, String commentInfo, long versionUid, int clientUidType)
	{
		if (listener != null)
			listener.onTransfer(internalRow, commentInfo, versionUid, clientUidType);
	}
}
