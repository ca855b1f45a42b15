package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the listed files of an aggregated table, one result per file in listing order; a file
 * that fails keeps its error and the others are still fetched. Closing it lets go of the fetched
 * copies (local files are read in place and never deleted).
 */
class DownloadManager implements ClosableResource
{
	private final InputConfig context;
	private final List<DownloadResult> results = new ArrayList<DownloadResult>();

	public DownloadManager(InputConfig context)
	{
		this.context = context;
	}

	public void download(List<RemoteFileEntry> files)
	{
		// The connection is read once and shared by every file's loader.
		ConnectionHolder connection = (ConnectionHolder) context.getAttribute("connection");
		for (RemoteFileEntry file : files)
		{
			SourceType type = file.getTransport();
			// Local and HTTP(S) paths are used as they are; other transports get their scheme put
			// in front.
			String uri = type == SourceType.LOCAL_FILE || type == SourceType.HTTP || type == SourceType.HTTPS ? file.getPath()
				: type.getScheme() + "://" + file.getPath();
			try
			{
				TelveTra.Record request = context.newRecord();
				// Each file gets a fresh record copied from the context's, so the loaders do not
				// share one.
				StringUtils2.copyProperties(context.getRecord(), request, false);
				String local = new RemoteFileLoader(uri, context, request, connection).downloadFile("AggregateFiles");
				results.add(new DownloadResult(uri, local, null));
			}
			catch (Exception e)
			{
				// The error is kept and the loop goes on, so index i still matches file i of the
				// listing.
				results.add(new DownloadResult(uri, null, e));
			}
		}
	}

	public DownloadResult get(int index)
	{
		return results.get(index);
	}

	public int size()
	{
		return results.size();
	}

	@Override
	public void close() throws Exception
	{
		ConnectionHolder connection = (ConnectionHolder) context.getAttribute("connection");
		for (DownloadResult result : results)
		{
			// Failed files have no local path, so there is nothing to clear for them.
			if (result.getLocalPath() != null)
				RemoteFileLoader.clearCachedFile(connection, result.getLocalPath(), "AggregateFiles");
		}
	}
}
