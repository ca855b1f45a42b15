package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * The transport of http: and https: URIs: a URL names one file, which open downloads into the
 * source's submitted task. The request's settings come through ConnectionSettings (User,
 * Password and Timeout of the operation's input, else of the connection).
 */
class HttpFileHandle extends FileHandle
{
	public HttpFileHandle(FileSource source) throws ProcessingException
	{
		super(source);
		// Settings are applied only when both the config and the settings are present.
		if (source.getConfig() != null && source.getSettings() != null)
		{
			ConnectionSettings.applyHttpSettings(source.getConfig(), source.getSettings());
			ConnectionSettings.applyTransferSettings(source.getConfig(), source.getSettings());
		}
	}

	/** A URL lists as the one file it names. */
	@Override
	public ArrayList<RemoteFileEntry> listEntries(RemoteFileEntry folder) throws ProcessingException
	{
		ArrayList<RemoteFileEntry> result = new ArrayList<RemoteFileEntry>();
		// The path is not listed; it is returned as the one entry, named by its last segment.
		result.add(new RemoteFileEntry(source.getSourceType(), folder.getPath(), StringUtils2.lastSegment(folder.getPath()), true));
		return result;
	}

	/** GETs the URL and writes its body into the submitted download; a status of 300 or more is an error. */
	@Override
	public void open(RemoteFileEntry entry) throws ProcessingException
	{
		try
		{
			java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(URI.create(entry.getPath())).GET();
			String user = source.getProperty("User");
			// Basic credentials are sent only with a non-empty user; a missing password is sent as
			// empty.
			if (!StringUtils2.isEmpty(user))
			{
				String pair = user + ":" + StringUtils2.defaultIfEmpty(source.getProperty("Password"), "");
				request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
			}
			HttpResponse<InputStream> response = exchange(request, HttpResponse.BodyHandlers.ofInputStream());
			try (InputStream in = response.body())
			{
				// Checked inside the try-with-resources block, so the body is closed on an error
				// status as well.
				if (response.statusCode() >= 300)
					throw ErrorMessages3.error("The file '{0}' could not be read: HTTP {1}.", new Object[] { entry.getPath(), String.valueOf(response.statusCode()) });
				DownloadTask task = source.getTask();
				byte[] buffer = new byte[8192];
				// The body is read to the end even without a task, and then dropped.
				for (int n; (n = in.read(buffer)) > 0;)
				{
					if (task != null)
						task.write(buffer, 0, n);
				}
			}
		}
		catch (IOException e)
		{
			throw ErrorMessages3.error("The file '{0}' could not be read: {1}", new Object[] { entry.getPath(), e.getMessage() });
		}
		catch (InterruptedException e)
		{
			// This restores the interrupt flag the wait cleared, so callers can still see it.
			Thread.currentThread().interrupt();
			throw ErrorMessages3.error("The download of '{0}' was interrupted.", new Object[] { entry.getPath() });
		}
	}
}
