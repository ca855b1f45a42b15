package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A page compression codec: wraps streams to compress or decompress them, with a state object
 * for each direction that the registry shares between pages.
 */
interface Codec
{
	OutputStream wrapOutput(OutputStream output, Object state) throws Exception;

	InputStream wrapInput(InputStream input, Object state) throws Exception;

	/** A new state for decompressing. */
	Object getState();

	/** A new state for compressing. */
	Object getSettings();

	/**
	 * The create defaults only forward to getState, getSettings, wrapInput and wrapOutput. An
	 * implementation needs only those four methods.
	 */
	default Object createDecodeState()
	{
		return getState();
	}

	default Object createEncodeState()
	{
		return getSettings();
	}

	default InputStream createInputStream(InputStream input, Object state) throws Exception
	{
		return wrapInput(input, state);
	}

	default OutputStream createOutputStream(OutputStream output, Object state) throws Exception
	{
		return wrapOutput(output, state);
	}
}
