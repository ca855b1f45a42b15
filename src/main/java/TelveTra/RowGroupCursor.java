package TelveTra;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Steps through the row groups of a file's footer, reading each from the file in turn.
 */
public class RowGroupCursor
{
	public final ArrayList<RowGroupMeta> blocks;
	private final PageCodecRegistry codecs;
	private int next;

	public RowGroupCursor(Configuration conf, FileFooter footer)
	{
		this.blocks = footer.getRowGroups();
		this.codecs = new PageCodecRegistry(new WriterOptions(), 64 * 1024);
	}

	/** Reads the next row group, or gives null after the last. */
	public RowGroupData nextBlock(RandomAccessFile file) throws Exception
	{
		// Once every row group has been read, each further call gives null again; the cursor never
		// goes back to the first.
		if (next >= blocks.size())
			return null;
		// The index moves on before the row group is read, so a row group whose read throws is not
		// tried again on the next call.
		return new RowGroupData(blocks.get(next++), file, codecs);
	}
}
