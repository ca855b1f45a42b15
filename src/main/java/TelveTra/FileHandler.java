package TelveTra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

	/** The entry of a location on the transport: a local file, or the container's path there. */
	private RemoteFileEntry entryOf(FileLocation location)
	{
		String container = location.getContainer();
		// Only a local file joins container and path into a file path. Other transports take the
		// location as "container/path"; a local location with an empty container keeps its path as
		// is.
		String path = request.getSourceType() != SourceType.LOCAL_FILE ? location.toString()
			: container.length() == 0 ? location.getPath() : new File(container, location.getPath()).getPath();
		return new RemoteFileEntry(request.getSourceType(), path);
	}

	/** Copies the stored file into the request's local path; the file must exist and be readable. */
	public void download(FileLocation location) throws ProcessingException, IOException
	{
		// Checked before the local stream is asked for.
		if (request.getLocalPath() == null)
			throw ErrorMessages3.error("No local file is set to download '{0}' to.", new Object[] { location.toString() });
		OutputStream out = request.getLocalPath().getOutputStream();
		// The download is submitted before the entry is opened, because the transport writes the
		// entry it opens to the task its source holds.
		transport.source.submit(new DownloadTask()
		{
			public void write(byte[] data, int offset, int length) throws IOException
			{
				out.write(data, offset, length);
			}

			public void cancel()
			{
			}
		});
		transport.open(entryOf(location));
		// The stream is flushed once open has returned and is left open.
		out.flush();
	}

	/** Stores the stream's content as the file of the location, replacing what it held. */
	public void upload(FileLocation location, InputStream content) throws ProcessingException, IOException
	{
		transport.upload(entryOf(location), content);
	}

	public void close() throws ProcessingException
	{
		transport.close();
	}
}
