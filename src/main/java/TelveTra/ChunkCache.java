/*
 * Lazily creates one ColumnChunkWriter per column descriptor and caches it, so repeated get calls
 * for a tag share one writer. Each new writer gets its source from the loader for that tag, plus
 * the shared settings. totalSize and flush then walk every cached writer in key order. reset
 * leaves the cache untouched.
 */
package TelveTra;

import java.util.TreeMap;

public class ChunkCache implements ChunkStore {
    /**
     * The TreeMap has no comparator, so descriptors must be mutually Comparable, and totalSize and
     * flush visit writers in that sorted order.
     */
    private final TreeMap<ColumnDescriptor2, ColumnChunkWriter> chunks;
    private final ChunkSourceFactory loader;
    private final WriterConfig settings;

    public ChunkCache(ChunkSourceFactory loader, WriterConfig settings) {
        this.chunks = new TreeMap();
        this.loader = loader;
        this.settings = settings;
    }

    @Override
    public ChunkWriter get(ColumnDescriptor2 tag) {
        ColumnChunkWriter chunk = null;
        if (this.chunks.containsKey(tag)) {
            chunk = this.chunks.get(tag);
        }

        // A missing key and a key mapped to null both lead here, and the new writer then replaces
        // the entry.
        if (chunk == null) {
            chunk = this.load(tag);
            this.chunks.put(tag, chunk);
        }

        return chunk;
    }

    private ColumnChunkWriter load(ColumnDescriptor2 tag) {
        ChunkSource chunkSource = this.loader.getSource(tag);
        return new ColumnChunkWriter(tag, chunkSource, this.settings);
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    public long totalSize() {
        // With no writers cached yet, the total is zero.
        long total = 0L;

        for (ColumnChunkWriter chunk : this.chunks.values()) {
            total += chunk.getSize();
        }

        return total;
    }

    @Override
    public void flush() throws Exception {
        for (ColumnChunkWriter chunk : this.chunks.values()) {
            chunk.flush();
        }

    }

    @Override
    public void reset() {
    }
}
