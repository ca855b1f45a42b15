package TelveTra;

import java.io.InputStream;

/** A component that reads its content from a stream. */
public interface StreamLoader {
	/**
	 * A failed checksum is reported as ChecksumException.
	 */
	void load(InputStream in) throws ChecksumException;
}
