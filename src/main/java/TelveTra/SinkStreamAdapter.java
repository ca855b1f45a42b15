package TelveTra;

/**
 * An output sink whose implementors name their receiving method writeBytes.
 */
interface SinkStreamAdapter extends ArchiveOptions {

	void writeBytes(byte[] data, int offset, int length);

	@Override
	default void addData(byte[] data, int offset, int length) {
		// The arguments pass through unchanged, so an implementor supplies writeBytes only.
		writeBytes(data, offset, length);
	}
}
