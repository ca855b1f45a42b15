package TelveTra;

import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * One row group read from the file: its row count and a page reader for each column chunk, by
 * the column's dotted path.
 */
public class RowGroupData
{
	private final long rowCount;
	private final HashMap<String, PageReader> pageReaders = new HashMap<String, PageReader>();

	public RowGroupData(RowGroupMeta meta, RandomAccessFile file, PageCodecRegistry codecs) throws Exception
	{
		this.rowCount = meta.getRowCount();
		for (ColumnChunk chunk : meta.getColumns())
		{
			ColumnMetaData md = chunk.metaData;
			// A chunk starts at its dictionary page when that page lies before the data page; a
			// zero offset counts as no dictionary. Dictionary at 4 and data at 120 read from 4.
			long start = md.dataPageOffset;
			if (md.isDictionaryPageOffsetSet() && md.dictionaryPageOffset > 0 && md.dictionaryPageOffset < start)
				start = md.dictionaryPageOffset;
			// Checked before allocating, so a chunk reaching past the end of the file fails here
			// rather than in readFully.
			if (start < 0 || md.totalCompressedSize < 0 || start + md.totalCompressedSize > file.length())
				throw new Exception("Column chunk " + String.join(".", md.pathInSchema) + " lies outside the file");
			byte[] bytes = new byte[(int) md.totalCompressedSize];
			file.seek(start);
			file.readFully(bytes);
			// A later chunk with the same dotted path replaces the earlier one's reader.
			pageReaders.put(String.join(".", md.pathInSchema), new PageReader(bytes, md, codecs));
		}
	}

	public long getRowCount()
	{
		return rowCount;
	}

	/** The page reader of a column by its dotted path, or null where the row group has no such chunk. */
	public PageReader getPageReader(String path)
	{
		return pageReaders.get(path);
	}
}
