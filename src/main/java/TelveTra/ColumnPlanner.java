package TelveTra;

import java.util.ArrayList;

/**
 * Turns column chunks of a file into tasks and counts row groups.
 */
public interface ColumnPlanner {

    ArrayList<ColumnTask> plan(ArrayList<ColumnChunk> chunks, SourceFile file, String filePath) throws ReaderException;

    int countRowGroups(ColumnLayout.Chunk[] chunks) throws ReaderException;
}
