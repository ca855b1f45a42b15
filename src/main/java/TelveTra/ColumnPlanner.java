/*
 * Plans column info from chunks and file metadata, and counts row groups.
 */
package TelveTra;

import java.util.ArrayList;

public interface ColumnPlanner {

    ArrayList<ColumnInfo> plan(ArrayList<ColumnChunk> chunks, FileMetaData file, String filePath) throws ProcessingException;

    int countRowGroups(StateTableBuilder.State[] chunks) throws ProcessingException;
}
