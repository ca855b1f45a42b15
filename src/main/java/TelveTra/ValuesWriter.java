package TelveTra;

import java.io.IOException;

/**
 * Encodes the values of one column into the bytes of a page. A writer takes the values of one
 * physical type; the others are refused. Dictionary writers also give a dictionary page.
 */
public abstract class ValuesWriter implements ColumnValueCodec, ColumnReader {

    /** The number of bytes the values written since the last reset take. */
    public abstract long getBufferedSize();

    /** The encoded values written since the last reset. */
    public abstract ByteSequence toBytes() throws Exception;

    /** The encoding of the bytes toBytes gives. */
    public abstract QueryBackend getType();

    /** Forgets the values of the page just written. */
    public abstract void reset() throws IOException;

    public abstract void close() throws IOException;

    /** The dictionary page the pages written so far refer to, or null when they use none. */
    public DictionaryPageHeader toDictionaryPage() throws Exception {
        // Writers that use no dictionary keep this default.
        return null;
    }

    /**
     * Starts a new dictionary for the next column chunk. A writer without a dictionary keeps
     * nothing between chunks, so it has nothing to forget here.
     */
    public void resetAll() {
    }

    /**
     * Every write refuses by default; a writer overrides only the kind its physical type takes.
     */
    public void writeInt(int value) throws Exception {
        throw refuse("int");
    }

    public void writeLong(long value) throws Exception {
        throw refuse("long");
    }

    public void writeFloat(float value) throws Exception {
        throw refuse("float");
    }

    public void writeDouble(double value) throws Exception {
        throw refuse("double");
    }

    public void writeBoolean(boolean value) throws Exception {
        throw refuse("boolean");
    }

    public void writeBinary(ValueBinary value) throws Exception {
        throw refuse("binary");
    }

    private ProcessingException refuse(String kind) {
        // The message names the concrete writer class and the kind it refused.
        return new ProcessingException("", getClass().getSimpleName() + " does not take " + kind + " values.");
    }
}
