/*
 * Hands out one ChunkSource per column, each made on first request and sharing the compressor,
 * then writes them all in the schema's order.
 */
package TelveTra;

import java.util.ArrayList;

/**
 * The ChunkSource of each column of a row group, all compressing with one compressor.
 */
public class ChunkSourceFactory {
    private final DictionaryPageIndex schema;
    private final PageCodecRegistry.PageCompressor compressor;
    /**
     * Filled lazily by getSource; the same column always gets the same source.
     */
    private final java.util.HashMap<ColumnDescriptor2, ChunkSource> sources = new java.util.HashMap<ColumnDescriptor2, ChunkSource>();

    public ChunkSourceFactory(DictionaryPageIndex schema, PageCodecRegistry.PageCompressor compressor) {
        this.schema = schema;
        this.compressor = compressor;
    }

    public ChunkSource getSource(ColumnDescriptor2 column) {
        ChunkSource source = sources.get(column);
        if (source == null) {
            source = new ChunkSource(column, compressor);
            sources.put(column, source);
        }
        return source;
    }

    /** Writes the column chunks in schema order. */
    public void writeTo(ParquetWriter writer) throws Exception {
        ArrayList<ColumnDescriptor2> columns = schema.getColumns();
        for (ColumnDescriptor2 column : columns) {
            // getSource creates a source for any column never written, so every schema column gets
            // a chunk, possibly with no pages.
            getSource(column).writeTo(writer);
        }
    }
}
