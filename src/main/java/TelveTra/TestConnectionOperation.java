package TelveTra;

/**
 * parquetadoTestConnection: opens the connection's source, which checks that the folder or file
 * its URI names exists and can be read; a remote URI is listed through its transport.
 */
public class TestConnectionOperation implements Operation
{
	@Override
	public void execute(InputConfig config) throws ProcessingException
	{
		ConnectionHolder connection = (ConnectionHolder) config.getAttribute("connection");
		// connect runs first, so a source that cannot be opened fails before any remote listing.
		connection.connect();
		// Only a URI that needs downloading is listed through its transport; a local one is
		// checked by connect alone.
		if (UriResolver.needsDownload(UriUtils.getUri(connection, config.getRecord())))
			new RemoteFileLoader(config, config.getRecord(), connection).listFiles();
	}
}
