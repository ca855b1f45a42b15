package TelveTra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Moves one file between its store and a local copy, through the transport opened for its
 * request: download writes the stored file into the request's local path, upload stores a
 * stream as the file.
 */
class FileHandler
{
	private final FileHandle transport;

	private final FileRequest request;

	FileHandler(FileHandle transport, FileRequest request)
	{
		this.transport = transport;
		this.request = request;
	}

	/** The file of a location on the transport; only the local transport keeps its files here. */
	private File fileOf(FileLocation location) throws IOException
	{
		if (request.getSourceType() != SourceType.LOCAL_FILE)
			throw new IOException("The transport for '" + request.getUri() + "' moves no files.");
		String container = location.getContainer();
		return container.length() == 0 ? new File(location.getPath()) : new File(container, location.getPath());
	}

	/** Copies the stored file into the request's local path; the file must exist and be readable. */
	public void download(FileLocation location) throws ProcessingException, IOException
	{
		File file = fileOf(location);
		transport.open(new RemoteFileEntry(request.getSourceType(), file.getPath()));
		if (request.getLocalPath() == null)
			throw ErrorMessages3.error("No local file is set to download '{0}' to.", new Object[] { location.toString() });
		OutputStream out = request.getLocalPath().getOutputStream();
		Files.copy(file.toPath(), out);
		out.flush();
	}

	/** Stores the stream's content as the file of the location, replacing what it held. */
	public void upload(FileLocation location, InputStream content) throws IOException
	{
		File file = fileOf(location);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		Files.copy(content, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public void close() throws ProcessingException
	{
		transport.close();
	}
}
