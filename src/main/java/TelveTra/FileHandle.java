package TelveTra;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A transport opened on a FileSource: it lists the entries of a folder and opens an entry. This
 * class is the local file system; the transports of other schemes extend it (TransportFactory).
 */
class FileHandle
{
	protected final FileSource source;

	/** The HTTP client of a transport that sends requests, made on its first request. */
	private java.net.http.HttpClient client;

	public FileHandle(FileSource source)
	{
		this.source = source;
	}

	/**
	 * The files of a folder that match the source's IncludeFiles, and those of its subfolders
	 * when IncludeSubdirectories is true; none when the path is a file.
	 */
	public ArrayList<RemoteFileEntry> listEntries(RemoteFileEntry folder) throws ProcessingException
	{
		File dir = new File(folder.getPath());
		// A missing path is an error; an existing plain file gives an empty list.
		if (!dir.exists())
			throw ErrorMessages3.error("The folder or file '{0}' given by the URI does not exist.", new Object[] { folder.getPath() });
		ArrayList<RemoteFileEntry> result = new ArrayList<RemoteFileEntry>();
		if (dir.isDirectory())
		{
			// IncludeSubdirectories is false when unset.
			boolean recurse = StringUtils2.toBoolean(source.getProperty("IncludeSubdirectories"), false);
			list(folder.getPath(), recurse, result);
		}
		return result;
	}

	private void list(String path, boolean recurse, ArrayList<RemoteFileEntry> result) throws ProcessingException
	{
		// File.list returns null for a non-folder or an I/O error; both are reported as
		// unreadable.
		String[] names = new File(path).list();
		if (names == null)
			throw ErrorMessages3.error("The folder '{0}' cannot be read.", new Object[] { path });
		// Sorted by name for a fixed order; a subfolder's files appear where its name falls.
		java.util.Arrays.sort(names);
		// A separator is added only when missing; for example, "data" gives "data/x.parquet" on a
		// Unix system.
		String base = path.endsWith("/") || path.endsWith("\\") ? path : path + File.separator;
		for (String name : names)
		{
			File child = new File(base + name);
			// A subfolder is entered only when recursing, and its name is not checked against
			// IncludeFiles.
			if (child.isFile() && included(name))
				result.add(new RemoteFileEntry(source.getSourceType(), base + name, name, true));
			else if (child.isDirectory() && recurse)
				list(base + name, true, result);
		}
	}

	/** IncludeFiles: comma-separated masks ("*.parquet", ".parquet" or "parquet"), NOEXT for names without an extension. */
	boolean included(String name)
	{
		// With no IncludeFiles, every file is included.
		String filter = StringUtils2.defaultIfBlank(source.getProperty("IncludeFiles"), "*");
		for (String mask : StringUtils2.split(filter, true, ",", true))
		{
			// NOEXT matches only names with no dot; a name like "a.b" must match another mask.
			if (mask.equalsIgnoreCase("NOEXT"))
			{
				if (name.indexOf('.') < 0)
					return true;
				continue;
			}
			// For example, "*.csv" stays as it is, while ".csv" and "csv" both become "*.csv".
			String pattern = mask.startsWith("*") ? mask : mask.startsWith(".") ? "*" + mask : "*." + mask;
			if (StringUtils2.wildcardMatch(pattern, name))
				return true;
		}
		return false;
	}

	/**
	 * Opens an entry to be read: a local file must exist and be readable; it is copied into the
	 * submitted download where one is set.
	 */
	public void open(RemoteFileEntry entry) throws ProcessingException
	{
		File file = new File(entry.getPath());
		// The checks run from most to least specific, so the message names the actual problem.
		if (file.isDirectory())
			throw ErrorMessages3.error("'{0}' is a folder, not a data file.", new Object[] { entry.getPath() });
		if (!file.isFile())
			throw ErrorMessages3.error("The file '{0}' does not exist.", new Object[] { entry.getPath() });
		if (!file.canRead())
			throw ErrorMessages3.error("The file '{0}' cannot be read.", new Object[] { entry.getPath() });
		try
		{
			// Without a download task, only the checks run; the content is read only to be copied.
			if (source.getTask() != null)
				write(entry, java.nio.file.Files.readAllBytes(file.toPath()));
		}
		catch (java.io.IOException e)
		{
			throw ErrorMessages3.error("The file '{0}' cannot be read.", new Object[] { entry.getPath() });
		}
	}

	/** Writes the content of an opened entry into the submitted download. */
	protected void write(RemoteFileEntry entry, byte[] content) throws ProcessingException
	{
		try
		{
			source.getTask().write(content, 0, content.length);
		}
		catch (java.io.IOException e)
		{
			throw ErrorMessages3.error("The file '{0}' could not be read: {1}", new Object[] { entry.getPath(), e.getMessage() });
		}
	}

	/** Stores the content as the file of an entry, replacing what it held. */
	public void upload(RemoteFileEntry entry, java.io.InputStream content) throws ProcessingException, java.io.IOException
	{
		File file = new File(entry.getPath());
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		// An existing file is replaced; the stream is left for the caller to close.
		java.nio.file.Files.copy(content, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes the file of an entry. */
	public void delete(RemoteFileEntry entry) throws ProcessingException
	{
		FileUtils.delete(entry.getPath());
	}

	/** Ends the use of the transport; the local file system holds nothing open between calls. */
	public void close() throws ProcessingException
	{
	}

	protected interface Call<T>
	{
		T run() throws ArchiveException, ProcessingException;
	}

	/**
	 * Sends a request through RequestRetrier: a busy or failing server (a status of 500 or more)
	 * is asked again as MaximumRequestRetries and RetryWaitTime say; any other error ends it.
	 */
	protected <T> T request(Call<T> call) throws ProcessingException
	{
		// A list holds the result because the anonymous handler cannot assign a local; only the
		// first entry is used.
		List<Object> result = new ArrayList<Object>();
		RequestRetrier retrier = new RequestRetrier((ConnectionHolder) source.getConfig().getAttribute("connection"), new RequestHandler()
		{
			public void execute() throws Exception
			{
				try
				{
					result.add(call.run());
				}
				catch (ArchiveException e)
				{
					// Only 5xx codes are retried; any other code ends the request at once.
					if (e.getCode() >= 500 && e.getCode() < 600)
						throw new RetryableException(String.valueOf(e.getCode()), e.getMessage(), 0);
					throw new ProcessingException(String.valueOf(e.getCode()), e.getMessage());
				}
			}

			/** A file request gives no rows. */
			public List<TelveTra.Record> fetchRecords()
			{
				return new ArrayList<TelveTra.Record>();
			}
		});
		try
		{
			retrier.execute();
		}
		catch (ProcessingException e)
		{
			// A ProcessingException passes through unchanged; anything else is wrapped with its
			// description.
			throw e;
		}
		catch (Exception e)
		{
			throw new ProcessingException("", StringUtils2.describe(e));
		}
		// No result after execute means the retries ran out, so the last retryable error is
		// thrown.
		if (result.isEmpty())
		{
			List<RetryableException> errors = retrier.getErrorList();
			throw errors.get(errors.size() - 1);
		}
		return (T) result.get(0);
	}

	/**
	 * Sends an HTTP request with the source's Timeout, through the transport's one client, which
	 * trusts SSLServerCert, and gives the answer.
	 */
	protected <T> java.net.http.HttpResponse<T> exchange(java.net.http.HttpRequest.Builder request, java.net.http.HttpResponse.BodyHandler<T> body)
		throws java.io.IOException, InterruptedException
	{
		int timeout = StringUtils2.toInt(source.getProperty("Timeout"), 0);
		// A Timeout of 0 or unset leaves the request with no timeout.
		if (timeout > 0)
			request.timeout(java.time.Duration.ofSeconds(timeout));
		// The client is made once, with SSLServerCert as it is at the first request; later changes
		// to it are not seen.
		if (client == null)
			client = CommonSettingsHelper.newHttpClient(source.getProperty("SSLServerCert"));
		return client.send(request.build(), body);
	}

	/**
	 * Sends an HTTP request (see exchange) and gives the answer's body; a status of 300 or more is
	 * an ArchiveException with that code and the body.
	 */
	protected byte[] send(java.net.http.HttpRequest.Builder request) throws ArchiveException
	{
		try
		{
			java.net.http.HttpResponse<byte[]> response = exchange(request, java.net.http.HttpResponse.BodyHandlers.ofByteArray());
			// Redirects and errors alike (300 and up) become an ArchiveException, whose code
			// request uses to decide on a retry.
			if (response.statusCode() >= 300)
				throw new ArchiveException(response.statusCode(), "HTTP " + response.statusCode() + ": " + new String(response.body(), java.nio.charset.StandardCharsets.UTF_8));
			return response.body();
		}
		catch (java.io.IOException e)
		{
			throw new ArchiveException(e);
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored before the interruption becomes an ArchiveException.
			Thread.currentThread().interrupt();
			throw new ArchiveException(e);
		}
	}
}
