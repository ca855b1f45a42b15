package TelveTra;

import java.io.IOException;

/**
 * Compressed data that does not decode: a bad back-reference or a stream that does not end where
 * it must.
 */
class CorruptDataException extends IOException
{
	CorruptDataException()
	{
		// Carries only this fixed message, with no detail of where decoding failed.
		super("Compressed data is corrupt");
	}
}
