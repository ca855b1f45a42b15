package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The transport of sftp: URIs (sftp://host[:port]/folder, the folder an absolute path on the
 * server): the files of a folder through the SshClient facade, signed in as SSHUser with
 * SSHPassword (User and Password where those are empty). Each request is retried by RequestRetrier.
 */
class SftpFileHandle extends FileHandle
{
	private final SshClient ssh = new SshClient();

	private final String host;

	public SftpFileHandle(FileSource source) throws ProcessingException
	{
		super(source);
		ConnectionHolder connection = (ConnectionHolder) source.getConfig().getAttribute("connection");
		// host keeps any ":port" because listed paths are rebuilt from it: "h:2222/in" connects to
		// h on port 2222, and "h/in" connects to h on port 22.
		host = source.getPath().split("/", 2)[0];
		int colon = host.lastIndexOf(':');
		ssh.setHost(colon < 0 ? host : host.substring(0, colon));
		ssh.setPort(colon < 0 ? 22 : StringUtils2.toInt(host.substring(colon + 1), 22));
		ssh.setUser(StringUtils2.defaultIfEmpty(connection.getProperty("SSHUser"), StringUtils2.defaultIfEmpty(connection.getProperty("User"), "")));
		ssh.setPassword(StringUtils2.defaultIfEmpty(connection.getProperty("SSHPassword"), StringUtils2.defaultIfEmpty(connection.getProperty("Password"), "")));
		// Only a positive Timeout is applied; otherwise the client keeps its own.
		if (StringUtils2.toInt(connection.getProperty("Timeout"), 0) > 0)
			ssh.setTimeoutSeconds(StringUtils2.toInt(connection.getProperty("Timeout"), 0));
		// Connecting goes through request, so it is retried like any other call.
		request(() -> {
			ssh.connect();
			return null;
		});
	}

	/** The server path of "host/folder/file" or "sftp://host/folder/file": "/folder/file". */
	private static String pathOf(String path)
	{
		String rest = path.substring(UriUtils.getScheme(path).length());
		// A path with no folder gives the server root "/".
		return rest.indexOf('/') < 0 ? "/" : rest.substring(rest.indexOf('/'));
	}

	@Override
	public ArrayList<RemoteFileEntry> listEntries(RemoteFileEntry folder) throws ProcessingException
	{
		ArrayList<RemoteFileEntry> result = new ArrayList<RemoteFileEntry>();
		list(UriUtils.getScheme(folder.getPath()), pathOf(folder.getPath()), StringUtils2.toBoolean(source.getProperty("IncludeSubdirectories"), false), result);
		return result;
	}

	/** The files of a folder, as paths of the form the listed folder has (with its scheme or without). */
	private void list(String scheme, String folder, boolean recurse, ArrayList<RemoteFileEntry> result) throws ProcessingException
	{
		ArrayList<String> folders = new ArrayList<String>();
		// setRemoteDir and refresh run as one request, so a retry lists the folder again.
		request(() -> {
			ssh.setRemoteDir(folder);
			ssh.refresh();
			return null;
		});
		// The listing lives in the client, and the next refresh replaces it, so subfolders are
		// collected here and walked only after this loop.
		for (int i = 0; i < ssh.count(); i++)
		{
			if (ssh.entryIsDirectory(i))
				folders.add(ssh.entryPath(i));
			else if (included(ssh.entryName(i)))
				result.add(new RemoteFileEntry(source.getSourceType(), scheme + host + ssh.entryPath(i), ssh.entryName(i), true));
		}
		if (recurse)
		{
			for (String sub : folders)
				list(scheme, sub, true, result);
		}
	}

	/** Downloads the file and writes it into the submitted download. */
	@Override
	public void open(RemoteFileEntry entry) throws ProcessingException
	{
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		request(() -> {
			// Reset inside the retried call, so a failed attempt's partial bytes are dropped.
			content.reset();
			ssh.setRemoteFile(pathOf(entry.getPath()));
			ssh.download(content);
			return null;
		});
		// Without a task the file is downloaded but not written anywhere.
		if (source.getTask() != null)
			write(entry, content.toByteArray());
	}

	@Override
	public void upload(RemoteFileEntry entry, InputStream content) throws ProcessingException, java.io.IOException
	{
		// Read in full up front because the stream can be read only once; each retry sends the
		// same bytes.
		byte[] data = content.readAllBytes();
		request(() -> {
			ssh.setRemoteFile(pathOf(entry.getPath()));
			ssh.begin();
			ssh.upload(new java.io.ByteArrayInputStream(data));
			ssh.commit();
			return null;
		});
	}

	@Override
	public void delete(RemoteFileEntry entry) throws ProcessingException
	{
		request(() -> {
			ssh.deleteFile(pathOf(entry.getPath()));
			return null;
		});
	}

	/** Ends the session. */
	@Override
	public void close() throws ProcessingException
	{
		// Not wrapped in request, so closing is not retried.
		ssh.close();
	}
}
