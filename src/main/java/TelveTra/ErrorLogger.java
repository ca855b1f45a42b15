package TelveTra;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the errors met while loading script components to the "TelveTra.script" logger.
 */
class ErrorLogger
{
	private final Logger logger = Logger.getLogger("TelveTra.script");

	public void log(String message, Exception error)
	{
		logger.log(Level.WARNING, message, error);
	}

	public void warn(String message, Exception error)
	{
		// Same as log: both write at WARNING with the error attached.
		log(message, error);
	}
}
