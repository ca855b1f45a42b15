package TelveTra;

import java.util.ArrayList;

/**
 * A file's footer in the reader's form: the file metadata with its schema tree, and the row groups.
 */
public class FileFooter
{
	private final FileMetadata metadata;
	private final ArrayList<RowGroupMeta> rowGroups;

	public FileFooter(FileMetadata metadata, ArrayList<RowGroupMeta> rowGroups)
	{
		this.metadata = metadata;
		this.rowGroups = rowGroups;
	}

	public FileMetadata getMetadata()
	{
		return metadata;
	}

	public ArrayList<RowGroupMeta> getRowGroups()
	{
		// Returns the list itself, not a copy, so changes to it show in the footer.
		return rowGroups;
	}
}
