package TelveTra;

/** Writes log data and dumps to files named by a suffix. */
public interface LogWriter {
	void writeLog(String suffix, byte[] data, int offset, int length);

	void writeDump(String suffix, byte[] data, int offset, int length);
}
