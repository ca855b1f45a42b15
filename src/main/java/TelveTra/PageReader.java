/*
 * Walks a column chunk's bytes with one stream: each page is a compact-protocol header followed by
 * a body that take copies out and moves past. readDictionaryPage peeks at the first header and, if
 * it is not a dictionary page, stores it in pending so readPage gets it next. It must be called
 * before readPage, because readPage skips any dictionary page it meets.
 */
package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the pages of one column chunk from its bytes: the dictionary page if there is one, then
 * the data pages one by one, decompressed with the chunk's codec.
 */
public class PageReader
{
	private final byte[] chunk;
	private final ByteArrayInputStream in;
	private final long totalValueCount;
	private final PageCodecRegistry.PageDecompressor decompressor;
	private final String column;
	/**
	 * A header already read but not yet consumed; nextHeader returns it before reading further.
	 */
	private PageHeader pending;

	public PageReader(byte[] chunk, ColumnMetaData meta, PageCodecRegistry codecs) throws Exception
	{
		this.chunk = chunk;
		this.in = new ByteArrayInputStream(chunk);
		this.totalValueCount = meta.numValues;
		this.decompressor = codecs.getDecompressor(CodecSpec.fromName(meta.codec));
		this.column = String.join(".", meta.pathInSchema);
	}

	/** The number of values (nulls included) in the chunk. */
	public long getTotalValueCount()
	{
		return totalValueCount;
	}

	private PageHeader nextHeader() throws Exception
	{
		if (pending != null)
		{
			PageHeader h = pending;
			pending = null;
			return h;
		}
		// Nothing left to read means the chunk is used up.
		if (in.available() <= 0)
			return null;
		PageHeader header = new PageHeader();
		header.read(in, new CompactProtocol());
		return header;
	}

	private byte[] take(int length) throws IOException
	{
		// The position is the chunk length minus what remains; e.g. 100 bytes with 60 available
		// gives start 40, and take(30) copies bytes 40 to 70.
		int start = chunk.length - in.available();
		if (length < 0 || start + length > chunk.length)
			throw new IOException("page of column " + column + " runs past the end of its column chunk");
		in.skip(length);
		return java.util.Arrays.copyOfRange(chunk, start, start + length);
	}

	private ByteSequence decompress(byte[] bytes, int uncompressedSize) throws Exception
	{
		ByteSequence seq = decompressor.decompress(ByteSequence.fromBytes(bytes), uncompressedSize);
		// Results that are not streams are returned as they are, and ProgressStream results are
		// flattened. Any other stream is read in full to the uncompressed size, and an early end
		// is an error.
		if (!(seq instanceof ByteSequence.InputStreamPart))
			return seq;
		InputStream stream = ((ByteSequence.InputStreamPart) seq).stream;
		if (stream instanceof ProgressStream)
			return ByteSequence.flatten(seq);
		byte[] out = new byte[uncompressedSize];
		int n = 0;
		while (n < out.length)
		{
			int r = stream.read(out, n, out.length - n);
			if (r < 0)
				throw new IOException("compressed page of column " + column + " ends after " + n + " of " + out.length + " bytes");
			n += r;
		}
		return ByteSequence.fromBytes(out);
	}

	/** The chunk's dictionary page, or null where the chunk has none. */
	public DictionaryPageHeader readDictionaryPage() throws Exception
	{
		PageHeader header = nextHeader();
		if (header == null)
			return null;
		if (!"DICTIONARY_PAGE".equals(header.readType))
		{
			pending = header;
			return null;
		}
		ByteSequence bytes = decompress(take(header.compressedPageSize), header.uncompressedPageSize);
		DictionaryPageHeader2 dict = header.getDictionaryPageHeader();
		return new DictionaryPageHeader(bytes, header.uncompressedPageSize, dict.getNumValues(), PageEncoding.fromName(dict.getEncoding()));
	}

	/** The next data page, or null after the last. */
	public DataPage readPage() throws Exception
	{
		while (true)
		{
			PageHeader header = nextHeader();
			if (header == null)
				return null;
			if ("DATA_PAGE".equals(header.readType))
			{
				DataPageHeader h = header.getDataPageHeader();
				ByteSequence bytes = decompress(take(header.compressedPageSize), header.uncompressedPageSize);
				return new DataPageV2(bytes, h.getNumValues(), PageEncoding.fromName(h.getRepetitionLevelEncoding()),
						PageEncoding.fromName(h.getDefinitionLevelEncoding()), PageEncoding.fromName(h.getEncoding()));
			}
			if ("DATA_PAGE_V2".equals(header.readType))
			{
				PageHeaderV2 h = header.getDataPageHeaderV2();
				// V2 level bytes come first and are never compressed, yet compressedPageSize
				// counts them; e.g. a compressed size of 100 with rl 10 and dl 20 leaves 70 value
				// bytes, expected to expand to uncompressedPageSize minus 30.
				int rl = h.getRepetitionLevelsByteLength();
				int dl = h.getDefinitionLevelsByteLength();
				ByteSequence rlBytes = ByteSequence.fromBytes(take(rl));
				ByteSequence dlBytes = ByteSequence.fromBytes(take(dl));
				byte[] data = take(header.compressedPageSize - rl - dl);
				// The values are decompressed only when the page header marks them compressed.
				ByteSequence values = h.isCompressed() ? decompress(data, header.uncompressedPageSize - rl - dl) : ByteSequence.fromBytes(data);
				return new DataPageV1(h.getNumValues(), rlBytes, dlBytes, PageEncoding.fromName(h.getEncoding()), values);
			}
			// index and dictionary pages past the first are skipped
			take(header.compressedPageSize);
		}
	}
}
