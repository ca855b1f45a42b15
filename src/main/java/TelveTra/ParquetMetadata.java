package TelveTra;

import java.util.ArrayList;

/**
 * The footer of a file being written: its schema and key/value metadata, and its row groups.
 */
public class ParquetMetadata {
    private final FileMetadata fileMetadata;
    /**
     * Held as passed, not copied, so rows added through getBlocks become part of the footer.
     */
    private final ArrayList<BlockMetadata> blocks;

    public ParquetMetadata(FileMetadata fileMetadata, ArrayList<BlockMetadata> blocks) {
        this.fileMetadata = fileMetadata;
        this.blocks = blocks;
    }

    public FileMetadata getFileMetadata() {
        return fileMetadata;
    }

    public ArrayList<BlockMetadata> getBlocks() {
        return blocks;
    }
}
