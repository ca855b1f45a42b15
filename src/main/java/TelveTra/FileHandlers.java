package TelveTra;

/** Opens the handler that moves a request's file between its store and a local copy. */
final class FileHandlers
{
	private static final FileHandlers INSTANCE = new FileHandlers();

	private FileHandlers()
	{
	}

	public static FileHandlers getInstance()
	{
		return INSTANCE;
	}

	/** A handler on the transport of the request's URI (TransportFactory). */
	public FileHandler create(FileRequest request) throws ProcessingException
	{
		// Each call opens a new transport for the handler; its close() closes that transport.
		FileHandle transport = TransportFactory.getInstance().open(new FileSource(request.getConfig(), request.getSettings(), request.getUri()));
		return new FileHandler(transport, request);
	}
}
