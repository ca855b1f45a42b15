package TelveTra;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The files of a folder on a transport, listed when they are first walked; the transport is
 * closed once they are listed.
 */
class FileList
{
	private final FileHandle handle;
	private final RemoteFileEntry folder;
	private ArrayList<RemoteFileEntry> entries;

	FileList(FileHandle handle, RemoteFileEntry folder)
	{
		this.handle = handle;
		this.folder = folder;
	}

	/** The files (RemoteFileEntry); a listing that fails is an IOException. */
	public Iterator<RemoteFileEntry> iterator() throws IOException
	{
		// The entries are listed only once. Later walks reuse them, and the transport is closed
		// even when the listing fails.
		if (entries == null)
		{
			try
			{
				try
				{
					entries = handle.listEntries(folder);
				}
				finally
				{
					handle.close();
				}
			}
			catch (ProcessingException e)
			{
				// ProcessingException cannot leave iterator(), so it goes out as an IOException
				// with the cause kept.
				throw new IOException(StringUtils2.errorMessage(e), e);
			}
		}
		return entries.iterator();
	}
}
