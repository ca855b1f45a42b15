/*
 * Encodes a column of values by dictionary: each subclass maps every distinct value to a dense
 * integer id in first-seen order, appends one id per written value to a run-length index encoder,
 * and keeps an estimated byte size of the distinct values. toBytes packs the buffered ids into a
 * one-byte bit-width header followed by an RLE/bit-packed body. It then records the dictionary
 * size and byte size into writtenCount and writtenByteSize. toDictionaryPage writes exactly that
 * recorded set of distinct values, in id order, as a plain-encoded page, so it returns nothing
 * until toBytes has run. writeDictionary replays the ids back into plain values through another
 * writer, while reset, close and resetAll clear the ids, encoders and dictionary to different
 * depths.
 */
package TelveTra;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public abstract class DictionaryValuesWriter extends ValuesWriter {
    private final QueryBackend type;
    protected final QueryBackend pageEncoding; // encoding for dictionary page
    protected final int pageSize;
    protected boolean closed;

    /**
     * Estimated bytes of the distinct values held; each subclass grows it when a new value enters
     * the dictionary, and isFull compares it with pageSize.
     */
    protected int byteSize;
    /**
     * Recorded in toBytes; dictionary pages size their plain writer from this value.
     */
    protected int writtenByteSize;

    /**
     * Number of distinct values recorded by the last successful toBytes; dictionary pages emit
     * only the first writtenCount entries of distinctValues, and writeDictionary resets everything
     * when it is zero.
     */
    protected int writtenCount;
    /**
     * Holds one id per written value, in write order; reset replaces it, writeDictionary replaces
     * it when nothing has been recorded, and close sets it to null.
     */
    protected RunLengthEncoder indexEncoder = new RunLengthEncoder();
    protected boolean dictionaryEnabled = true;

    /**
     * Every bit-packing encoder created by toBytes is kept here so that close can close them all.
     */
    private ArrayList<RleBitPackingEncoder> writers = new ArrayList<>();

    protected DictionaryValuesWriter(int pageSize, QueryBackend type, QueryBackend pageEncoding) {
        this.pageSize = pageSize;
        this.type = type;
        this.pageEncoding = pageEncoding;
    }

    /**
     * The entry count stored in the page header is writtenCount, the count recorded by the last
     * toBytes, not the live dictionary size.
     */
    protected DictionaryPageHeader createDictionaryPage(ValuesWriter writer) throws Exception {
        return new DictionaryPageHeader(writer.toBytes(), writtenCount, pageEncoding);
    }

    /**
     * True once the estimated size of the distinct values passes pageSize; the second test only
     * holds when the dictionary size equals Integer.MAX_VALUE.
     */
    public boolean isFull() {
        return byteSize > pageSize || getDictionarySize() > Integer.MAX_VALUE - 1;
    }

    /**
     * The comparison is strict: with limit 100, size 90 and byteSize 10 the sum 100 is not below
     * the limit, so the result is false.
     */
    public boolean fitsWithinLimit(long limit, long size) {
        return (size + byteSize) < limit;
    }

    /**
     * Writes the buffered values back out as plain values; when toBytes has recorded no entries,
     * the dictionary, its byte size and the id stream are all dropped, so writing starts from
     * empty.
     */
    public void writeDictionary(ValuesWriter writer) throws Exception {
        writeDictionaryEntries(writer);

        if (writtenCount == 0) {
            clearDictionary();
            byteSize = 0;
            indexEncoder = new RunLengthEncoder();
        }
    }

    public abstract void writeDictionaryEntries(ValuesWriter writer) throws Exception;

    @Override
    public long getBufferedSize() {
        // Estimated as four bytes per buffered id, taken from the index encoder's size.
        return indexEncoder.size() * 4;
    }

    @Override
    public ByteSequence toBytes() throws Exception {
        // The bit width is derived from the largest id, which is one less than the dictionary
        // size, so every id in the stream fits.
        int bitWidth = BytesUtil.bitWidth(getDictionarySize() - 1);
        int slabSize = WriterConfig.slabSize(64, pageSize, 10);
        RleBitPackingEncoder encoder = new RleBitPackingEncoder(bitWidth, slabSize, pageSize);
        // Registered before encoding starts, so close releases this encoder even when encoding
        // fails.
        writers.add(encoder);

        RunLengthEncoder.Cursor c = indexEncoder.cursor();
        try {
            while (c.hasNext()) {
                encoder.writeValue(c.next());
            }
            // A single leading byte records the bit width ahead of the packed ids.
            byte[] header = new byte[]{(byte) bitWidth};
            final ByteSequence data = encoder.finish();
            final ByteSequence encoded = ByteSequence.concat(ByteSequence.fromBytes(header), data);
            // These are recorded only after encoding succeeds; toDictionaryPage relies on them to
            // choose which distinct values belong to the page.
            writtenCount = getDictionarySize();
            writtenByteSize = byteSize;
            return encoded;
        } catch (IOException ex) {
            // An IOException from the encoder is rethrown as a ProcessingException that keeps it
            // as the cause; writtenCount and writtenByteSize then keep their earlier values.
            throw new ProcessingException("", "could not encode the values", ex);
        }
    }

    @Override
    public QueryBackend getType() {
        return type;
    }

    @Override
    public void reset() throws IOException {
        // close nulls the index encoder and releases every packing encoder, and a fresh index
        // encoder is then installed so writing can continue; the dictionary itself is kept.
        close();
        indexEncoder = new RunLengthEncoder();
    }

    @Override
    public void close() throws IOException {
        // No write should follow close until reset runs, because adding an id would hit this null
        // encoder.
        indexEncoder = null;
        for (RleBitPackingEncoder writer : writers) {
            writer.close();
        }
        writers.clear();
    }

    @Override
    public void resetAll() {
        // Clears the recorded counts and the dictionary but leaves byteSize and the index encoder
        // unchanged.
        writtenByteSize = 0;
        writtenCount = 0;
        closed = false;
        clearDictionary();
    }

    public abstract void clearDictionary();

    public abstract int getDictionarySize();

    /**
     * Float columns, which add four bytes per distinct value.
     */
    public static class FloatDictionaryValuesWriter extends DictionaryValuesWriter {
        private HashMap<Float, Integer> valueToIndex = new HashMap<>();
        private ArrayList<Float> distinctValues = new ArrayList<>();

        public FloatDictionaryValuesWriter(int pageSize, QueryBackend type, QueryBackend pageEncoding) {
            super(pageSize, type, pageEncoding);
        }

        @Override
        public void writeFloat(float value) {
            // Keys are boxed Float, so Float.equals applies: NaN matches NaN, while 0.0f and -0.0f
            // get separate ids.
            int id = valueToIndex.containsKey(value) ? valueToIndex.get(value) : -1;

            // A new value takes the next id, which is the current map size, so ids stay dense and
            // match positions in distinctValues; writing 3.0, 1.0, 3.0 gives ids 0, 1, 0,
            // dictionary [3.0, 1.0] and byteSize 8.
            if (id == -1) {
                id = valueToIndex.size();
                valueToIndex.put(value, id);
                distinctValues.add(value);
                byteSize += 4;
            }

            indexEncoder.add(id);
        }

        @Override
        public DictionaryPageHeader toDictionaryPage() throws Exception {
            DictionaryPageHeader page = null;
            // Returns null when toBytes has not run since the last resetAll; values added after
            // the last toBytes are left out of the page.
            if (writtenCount > 0) {
                PlainValuesWriter writer = new PlainValuesWriter(writtenByteSize, pageSize);

                for (int i = 0; i < writtenCount; i++) {
                    writer.writeFloat(distinctValues.get(i));
                }
                page = createDictionaryPage(writer);
            }

            return page;
        }

        @Override
        public int getDictionarySize() {
            return valueToIndex.size();
        }

        @Override
        public void clearDictionary() {
            valueToIndex.clear();
            distinctValues.clear();
        }

        @Override
        public void writeDictionaryEntries(ValuesWriter writer) throws Exception {
            // Inverts the value-to-id map into an array indexed by id, then replays the id stream
            // to emit each original value in write order.
            final float[] dic = new float[getDictionarySize()];

            for (Map.Entry<Float, Integer> e : valueToIndex.entrySet()) {
                dic[e.getValue()] = e.getKey();
            }

            RunLengthEncoder.Cursor c = indexEncoder.cursor();
            while (c.hasNext()) {
                writer.writeFloat(dic[c.next()]);
            }
        }
    }

    /**
     * Int columns, using the same scheme as the float writer with four bytes per distinct value.
     */
    public static class IntegerDictionaryValuesWriter extends DictionaryValuesWriter {
        private HashMap<Integer, Integer> valueToIndex = new HashMap<>();
        private ArrayList<Integer> distinctValues = new ArrayList<>();

        public IntegerDictionaryValuesWriter(int pageSize, QueryBackend type, QueryBackend pageEncoding) {
            super(pageSize, type, pageEncoding);
        }

        @Override
        public void writeInt(int value) {
            int id = valueToIndex.containsKey(value) ? valueToIndex.get(value) : -1;

            if (id == -1) {
                id = valueToIndex.size();
                valueToIndex.put(value, id);
                distinctValues.add(value);
                byteSize += 4;
            }

            indexEncoder.add(id);
        }

        @Override
        public DictionaryPageHeader toDictionaryPage() throws Exception {
            DictionaryPageHeader page = null;
            if (writtenCount > 0) {
                PlainValuesWriter writer = new PlainValuesWriter(writtenByteSize, pageSize);

                for (int i = 0; i < writtenCount; i++) {
                    writer.writeInt(distinctValues.get(i));
                }
                page = createDictionaryPage(writer);
            }

            return page;
        }

        @Override
        public int getDictionarySize() {
            return valueToIndex.size();
        }

        @Override
        public void clearDictionary() {
            valueToIndex.clear();
            distinctValues.clear();
        }

        @Override
        public void writeDictionaryEntries(ValuesWriter writer) throws Exception {
            final int[] dic = new int[getDictionarySize()];

            for (Map.Entry<Integer, Integer> e : valueToIndex.entrySet()) {
                dic[e.getValue()] = e.getKey();
            }

            RunLengthEncoder.Cursor c = indexEncoder.cursor();
            while (c.hasNext()) {
                writer.writeInt(dic[c.next()]);
            }
        }
    }

    /**
     * Double columns, which add eight bytes per distinct value; boxed Double keys match NaN with
     * NaN and keep 0.0 and -0.0 apart.
     */
    public static class DoubleDictionaryValuesWriter extends DictionaryValuesWriter {
        private HashMap<Double, Integer> valueToIndex = new HashMap<>();
        private ArrayList<Double> distinctValues = new ArrayList<>();

        public DoubleDictionaryValuesWriter(int pageSize, QueryBackend type, QueryBackend pageEncoding) {
            super(pageSize, type, pageEncoding);
        }

        @Override
        public void writeDouble(double value) {
            int id = valueToIndex.containsKey(value) ? valueToIndex.get(value) : -1;

            if (id == -1) {
                id = valueToIndex.size();
                valueToIndex.put(value, id);
                distinctValues.add(value);
                byteSize += 8;
            }

            indexEncoder.add(id);
        }

        @Override
        public DictionaryPageHeader toDictionaryPage() throws Exception {
            DictionaryPageHeader page = null;
            if (writtenCount > 0) {
                PlainValuesWriter writer = new PlainValuesWriter(writtenByteSize, pageSize);

                for (int i = 0; i < writtenCount; i++) {
                    writer.writeDouble(distinctValues.get(i));
                }
                page = createDictionaryPage(writer);
            }

            return page;
        }

        @Override
        public int getDictionarySize() {
            return valueToIndex.size();
        }

        @Override
        public void clearDictionary() {
            valueToIndex.clear();
            distinctValues.clear();
        }

        @Override
        public void writeDictionaryEntries(ValuesWriter writer) throws Exception {
            final double[] dic = new double[getDictionarySize()];
            for (Map.Entry<Double, Integer> e : valueToIndex.entrySet()) {
                dic[e.getValue()] = e.getKey();
            }

            RunLengthEncoder.Cursor c = indexEncoder.cursor();
            while (c.hasNext()) {
                writer.writeDouble(dic[c.next()]);
            }
        }
    }

    /**
     * Long columns, which add eight bytes per distinct value.
     */
    public static class LongDictionaryValuesWriter extends DictionaryValuesWriter {
        private HashMap<Long, Integer> valueToIndex = new HashMap<>();
        private ArrayList<Long> distinctValues = new ArrayList<>();

        public LongDictionaryValuesWriter(int pageSize, QueryBackend type, QueryBackend pageEncoding) {
            super(pageSize, type, pageEncoding);
        }

        @Override
        public void writeLong(long value) {
            int id = valueToIndex.containsKey(value) ? valueToIndex.get(value) : -1;

            if (id == -1) {
                id = valueToIndex.size();
                valueToIndex.put(value, id);
                distinctValues.add(value);
                byteSize += 8;
            }

            indexEncoder.add(id);
        }

        @Override
        public DictionaryPageHeader toDictionaryPage() throws Exception {
            DictionaryPageHeader page = null;
            if (writtenCount > 0) {
                PlainValuesWriter writer = new PlainValuesWriter(writtenByteSize, pageSize);

                for (int i = 0; i < writtenCount; i++) {
                    writer.writeLong(distinctValues.get(i));
                }
                page = createDictionaryPage(writer);
            }

            return page;
        }

        @Override
        public int getDictionarySize() {
            return valueToIndex.size();
        }

        @Override
        public void clearDictionary() {
            valueToIndex.clear();
            distinctValues.clear();
        }

        @Override
        public void writeDictionaryEntries(ValuesWriter writer) throws Exception {
            final long[] dic = new long[getDictionarySize()];

            for (Map.Entry<Long, Integer> e : valueToIndex.entrySet()) {
                dic[e.getValue()] = e.getKey();
            }

            RunLengthEncoder.Cursor c = indexEncoder.cursor();
            while (c.hasNext()) {
                writer.writeLong(dic[c.next()]);
            }
        }
    }

    /**
     * Fixed-width binary values: each distinct value adds fixedLength bytes, and the page is
     * written by a fixed-length plain writer sized from writtenByteSize; dictionary size, clearing
     * and replay come from the binary writer.
     */
    public static class FixedLengthDictionaryValuesWriter extends BinaryDictionaryValuesWriter {
        private final int fixedLength;

        public FixedLengthDictionaryValuesWriter(int pageSize, int fixedLength, QueryBackend type, QueryBackend pageEncoding) {
            super(pageSize, type, pageEncoding);
            this.fixedLength = fixedLength;
        }

        @Override
        public void writeBinary(ValueBinary value) {
            int id = valueToIndex.containsKey(value) ? valueToIndex.get(value) : -1;

            if (id == -1) {
                id = valueToIndex.size();
                valueToIndex.put(value.key(), id);
                distinctValues.add(value);
                byteSize += fixedLength;
            }

            indexEncoder.add(id);
        }

        @Override
        public DictionaryPageHeader toDictionaryPage() throws Exception {
            DictionaryPageHeader page = null;
            if (writtenCount > 0) {
                FixedLengthPlainWriter writer = new FixedLengthPlainWriter(fixedLength, writtenByteSize, pageSize);

                for (int i = 0; i < writtenCount; i++) {
                    writer.writeBinary(distinctValues.get(i));
                }
                page = createDictionaryPage(writer);
            }

            return page;
        }
    }

    /**
     * Variable-length binary values, stored in the dictionary by value.key().
     */
    public static class BinaryDictionaryValuesWriter extends DictionaryValuesWriter {
        /**
         * Hashtable rejects null keys, so a null value makes the containsKey lookup throw
         * NullPointerException.
         */
        protected Hashtable<ValueBinary, Integer> valueToIndex = new Hashtable<>();
        protected ArrayList<ValueBinary> distinctValues = new ArrayList<>();

        public BinaryDictionaryValuesWriter(int pageSize, QueryBackend type, QueryBackend pageEncoding) {
            super(pageSize, type, pageEncoding);
        }

        @Override
        public void writeBinary(ValueBinary value) {
            int id = valueToIndex.containsKey(value) ? valueToIndex.get(value) : -1;

            if (id == -1) {
                id = valueToIndex.size();
                valueToIndex.put(value.key(), id);
                distinctValues.add(value.key());
                // Each new value adds 4 plus its size to byteSize, so a 10-byte value adds 14.
                byteSize += 4 + value.size();
            }

            indexEncoder.add(id);
        }

        @Override
        public int getDictionarySize() {
            return valueToIndex.size();
        }

        @Override
        public void clearDictionary() {
            valueToIndex.clear();
            distinctValues.clear();
        }

        @Override
        public DictionaryPageHeader toDictionaryPage() throws Exception {
            DictionaryPageHeader page = null;
            if (writtenCount > 0) {
                PlainValuesWriter writer = new PlainValuesWriter(writtenByteSize, pageSize);

                for (int i = 0; i < writtenCount; i++) {
                    writer.writeBinary(distinctValues.get(i));
                }
                page = createDictionaryPage(writer);
            }

            return page;
        }

        @Override
        public void writeDictionaryEntries(ValuesWriter writer) throws Exception {
            // Uses the same inversion and replay as the numeric writers, emitting ValueBinary
            // entries.
            final ValueBinary[] dic = new ValueBinary[getDictionarySize()];

            for (Map.Entry<ValueBinary, Integer> e : valueToIndex.entrySet()) {
                dic[e.getValue()] = e.getKey();
            }

            RunLengthEncoder.Cursor c = indexEncoder.cursor();
            while (c.hasNext()) {
                writer.writeBinary(dic[c.next()]);
            }
        }
    }
}
