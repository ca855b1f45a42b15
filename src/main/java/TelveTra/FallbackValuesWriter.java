package TelveTra;

import java.io.IOException;

/**
 * Writes through a dictionary writer while it pays off, and falls back to a plain writer when the
 * dictionary grows past its page size or, on the first page, when the ids and the dictionary take
 * no less room than the plain values would.
 */
public class FallbackValuesWriter extends ValuesWriter {
    private final DictionaryValuesWriter initialWriter;
    private final ValuesWriter fallBackWriter;
    private ValuesWriter currentWriter;
    private boolean fellBack;
    /** Whether a page was written with the dictionary, so its dictionary page is needed. */
    private boolean usedDictionary;
    /** The plain size of the values of the current page. */
    private long rawSize;
    private boolean firstPage = true;

    public FallbackValuesWriter(DictionaryValuesWriter initialWriter, ValuesWriter fallBackWriter) {
        this.initialWriter = initialWriter;
        this.fallBackWriter = fallBackWriter;
        this.currentWriter = initialWriter;
    }

    /** The plain size, so that pages are cut at the same size either way. */
    @Override
    public long getBufferedSize() {
        return rawSize;
    }

    @Override
    public ByteSequence toBytes() throws Exception {
        // Only a first page that has not fallen back gets the size test. If ids plus dictionary
        // take no less room than the plain values, fallBack moves to the plain writer and the
        // page's bytes come from it.
        if (!fellBack && firstPage) {
            ByteSequence bytes = initialWriter.toBytes();
            if (initialWriter.fitsWithinLimit(rawSize, bytes.size())) {
                return bytes;
            }
            fallBack();
        }
        return currentWriter.toBytes();
    }

    @Override
    public QueryBackend getType() {
        QueryBackend encoding = currentWriter.getType();
        // Recorded while still on the dictionary writer. Once a page went out dictionary-encoded,
        // the dictionary page is needed even after a later fallback.
        if (!fellBack && !usedDictionary) {
            usedDictionary = encoding.isOpen();
        }
        return encoding;
    }

    @Override
    public void reset() throws IOException {
        rawSize = 0;
        // Pages after the first keep their encoding without the size test in toBytes; only isFull
        // can still make them fall back.
        firstPage = false;
        currentWriter.reset();
    }

    @Override
    public void close() throws IOException {
        // Both writers are closed, whichever is current.
        initialWriter.close();
        fallBackWriter.close();
    }

    @Override
    public DictionaryPageHeader toDictionaryPage() throws Exception {
        // The dictionary writer answers whenever any page used it, even when the plain writer is
        // now current.
        return usedDictionary ? initialWriter.toDictionaryPage() : currentWriter.toDictionaryPage();
    }

    @Override
    public void resetAll() {
        if (usedDictionary) {
            initialWriter.resetAll();
        } else {
            currentWriter.resetAll();
        }
        // The next chunk starts back on the dictionary writer, with the first-page test armed
        // again.
        currentWriter = initialWriter;
        fellBack = false;
        usedDictionary = false;
        firstPage = true;
    }

    private void fallBack() throws Exception {
        // Stays set until resetAll, so neither checkFallback nor toBytes falls back twice.
        fellBack = true;
        initialWriter.writeDictionary(fallBackWriter);
        currentWriter = fallBackWriter;
    }

    private void checkFallback() throws Exception {
        if (!fellBack && initialWriter.isFull()) {
            fallBack();
        }
    }

    @Override
    public void writeInt(int value) throws Exception {
        // Plain size is counted whichever writer is current: 4 bytes per int, 8 per long or
        // double.
        rawSize += 4;
        currentWriter.writeInt(value);
        // The check follows the write, so the value that filled the dictionary is already in it
        // when fallBack runs.
        checkFallback();
    }

    @Override
    public void writeLong(long value) throws Exception {
        rawSize += 8;
        currentWriter.writeLong(value);
        checkFallback();
    }

    @Override
    public void writeFloat(float value) throws Exception {
        rawSize += 4;
        currentWriter.writeFloat(value);
        checkFallback();
    }

    @Override
    public void writeDouble(double value) throws Exception {
        rawSize += 8;
        currentWriter.writeDouble(value);
        checkFallback();
    }

    @Override
    public void writeBinary(ValueBinary value) throws Exception {
        // A binary's plain size is a 4-byte length plus its bytes; for example, 3 bytes count as
        // 7.
        rawSize += 4 + value.size();
        currentWriter.writeBinary(value);
        checkFallback();
    }
}
