package TelveTra;

import java.io.InputStream;

/**
 * A stream that knows its offset in the archive it reads, so progress can follow it.
 */
abstract class PositionedInputStream extends InputStream {

	/** Bytes of the archive consumed so far. */
	abstract long getPosition();
}
