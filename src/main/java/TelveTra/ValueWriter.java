package TelveTra;

/**
 * Declares the sink a producer writes values into: strings, text and pairs by index, named
 * strings, integer triples, binary chunks with a name, length and two flags, records, dimensions
 * and counts. A named begin and a flush frame the output.
 */
public interface ValueWriter {
	public abstract void putString(int index, String value);

	public abstract void putNamedString(String name, int index, String value);

	public abstract void putValue(int index, String value);

	public abstract void putText(int index, String value);

	public abstract void putPair(int index, String first, String second);

	public abstract void putValues(int index, int first, int second, int third);

	public abstract void putBinary(int index, String name, int length, byte[] data, boolean firstFlag, boolean secondFlag);

	/**
	 * Has the same parameters as putBinary, so an implementation can tell extending earlier data
	 * from storing new data only by which method was called.
	 */
	public abstract void appendBinary(int index, String name, int length, byte[] data, boolean firstFlag, boolean secondFlag);

	public abstract void flush();

	public abstract void putRecord(byte[] data, String first, String second, String third, boolean[] flags);

	public abstract void begin(String name);

	public abstract void putDimensions(String name, int first, int second);

	public abstract void putCount(String name, int count);
}
