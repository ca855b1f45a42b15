/*
 * Holds the footer facts of one column chunk as immutable fields set once through create, which
 * forwards its arguments unchanged to the private constructor. Nothing is derived or checked here:
 * sizes, offsets and counts are whatever the caller computed when the chunk was written.
 */
package TelveTra;

import java.util.HashSet;

/**
 * What the footer records of one written column chunk: its path, physical type, codec, encodings,
 * page offsets, value count and sizes.
 */
public class ColumnChunkMetadata {
    private final ColumnPath path;
    private final String type;
    private final CodecSpec codec;
    private final EncodingStats encodingStats;
    /**
     * The set passed to create is stored by reference, and getEncodings returns that same set, so
     * changes made to it later by the caller show up here.
     */
    private final HashSet<QueryBackend> encodings;
    private final long firstDataPageOffset;
    /**
     * Stored as given; no value here stands for the absence of a dictionary page.
     */
    private final long dictionaryPageOffset;
    private final long valueCount;
    /**
     * Kept next to the uncompressed size so readers can tell how many bytes the chunk takes on
     * disk and how many it takes once its pages are decompressed.
     */
    private final long totalSize;
    private final long totalUncompressedSize;

    private ColumnChunkMetadata(ColumnPath path, String type, CodecSpec codec, EncodingStats encodingStats,
                                HashSet<QueryBackend> encodings, long firstDataPageOffset, long dictionaryPageOffset,
                                long valueCount, long totalSize, long totalUncompressedSize) {
        this.path = path;
        this.type = type;
        this.codec = codec;
        this.encodingStats = encodingStats;
        this.encodings = encodings;
        this.firstDataPageOffset = firstDataPageOffset;
        this.dictionaryPageOffset = dictionaryPageOffset;
        this.valueCount = valueCount;
        this.totalSize = totalSize;
        this.totalUncompressedSize = totalUncompressedSize;
    }

    /**
     * Takes the same ten arguments in the same order as the constructor; a mix-up of the two long
     * offsets or the two sizes would compile without error.
     */
    public static ColumnChunkMetadata create(ColumnPath path, String type, CodecSpec codec, EncodingStats encodingStats,
                                             HashSet<QueryBackend> encodings, long firstDataPageOffset, long dictionaryPageOffset,
                                             long valueCount, long totalSize, long totalUncompressedSize) {
        return new ColumnChunkMetadata(path, type, codec, encodingStats, encodings, firstDataPageOffset,
                dictionaryPageOffset, valueCount, totalSize, totalUncompressedSize);
    }

    public ColumnPath getPath() {
        return path;
    }

    /** The physical type name, as INT32 or BYTE_ARRAY. */
    public String getType() {
        return type;
    }

    public CodecSpec getCodec() {
        return codec;
    }

    public EncodingStats getEncodingStats() {
        return encodingStats;
    }

    public HashSet<QueryBackend> getEncodings() {
        return encodings;
    }

    public long getFirstDataPageOffset() {
        return firstDataPageOffset;
    }

    public long getDictionaryPageOffset() {
        return dictionaryPageOffset;
    }

    public long getValueCount() {
        return valueCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getTotalUncompressedSize() {
        return totalUncompressedSize;
    }
}
