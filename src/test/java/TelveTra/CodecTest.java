/*
 * Checks the library's decoders and encoders against data made by other tools (DuckDB's Parquet
 * and CSV output, java.util.zip, fixed samples) and against its own encoders' output read back.
 * Each test builds its input in memory or in the JUnit temp directory, decodes it with the stream
 * or coder under test, drains the result through readAll and compares it byte for byte. Damaged
 * input must fail with an IOException or one of the library's own exceptions. The DuckDB tests
 * need the DuckDB JDBC driver, since duckdb writes their files through it.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodecTest
{
	/**
	 * JUnit gives each test a fresh temporary directory and deletes it afterwards, so files
	 * written by one test never meet another's.
	 */
	@TempDir
	Path dir;

	/**
	 * Runs one statement on a new in-memory database (a URL with no path). The tests use it only
	 * for COPY ... TO, whose output files they then read. Class.forName makes the driver register
	 * itself with DriverManager before the connection is asked for.
	 */
	private void duckdb(String sql) throws Exception
	{
		Class.forName("org.duckdb.DuckDBDriver");
		try (Connection c = DriverManager.getConnection("jdbc:duckdb:"); Statement s = c.createStatement())
		{
			s.execute(sql);
		}
	}

	private static byte[] gzip(byte[] text) throws IOException
	{
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		// Closing the stream in try-with-resources writes the gzip trailer before toByteArray is
		// called, so the result is a complete member.
		try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(gz))
		{
			out.write(text);
		}
		return gz.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1000];
		int n;
		// Under the InputStream contract a read into a 1000-byte buffer returns at least one byte
		// or -1, so the loop ends only at end of stream.
		while ((n = in.read(buf, 0, buf.length)) > 0)
		{
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Twenty thousand rows whose s column cycles through "name-0" to "name-96". The tests search
	 * the decoded pages for "name-96", which a page holds only if its strings were decompressed
	 * correctly.
	 */
	private static final String ROWS = "SELECT i, 'name-' || (i % 97) AS s, i * 1.5 AS d FROM range(0, 20000) t(i)";

	/** Every page of a DuckDB Parquet file decodes to its uncompressed size; returns the text of the pages. */
	private String decodePages(Path file, boolean zstd, List<byte[]> smallPages) throws Exception
	{
		byte[] bytes = Files.readAllBytes(file);
		// A Parquet file ends with a 4-byte little-endian metadata length followed by the 4-byte
		// magic. end is therefore where the footer metadata starts, and offset 4 skips the leading
		// magic.
		int footer = (int) ByteUtils.readLittleEndian(bytes, bytes.length - 8, 4);
		int end = bytes.length - 8 - footer;
		int offset = 4;
		StringBuilder text = new StringBuilder();
		int pages = 0;
		while (offset < end)
		{
			// The stream is bounded at end, so in.available() after the header read shows how far
			// the read went. Example: with offset 4 and a 20-byte header, available is end - 24,
			// so start is 24.
			ByteArrayInputStream in = new ByteArrayInputStream(bytes, offset, end - offset);
			PageHeader header = new PageHeader();
			header.read(in, new CompactProtocol());
			int start = end - in.available();
			if (header.readType == null)
			{
				break; // the page indexes follow the column chunks
			}
			// The header's compressed size bounds the page. A decoder that stops short or reads
			// past its data fails the size check below.
			InputStream page = new ByteArrayInputStream(bytes, start, header.getCompressedPageSize());
			byte[] decoded = readAll(zstd ? new ZstdInputStream(page) : new SnappyBlockInputStream(page));
			assertEquals(header.getUncompressedPageSize(), decoded.length);
			// ISO-8859-1 maps every byte to one char, so a binary page never fails to convert, and
			// ASCII text such as "name-96" stays searchable.
			text.append(new String(decoded, StandardCharsets.ISO_8859_1));
			// Only pages of at most 65536 decoded bytes are kept, because a chunk of the Snappy
			// framing format may hold no more than that. snappyPagesFromDuckDb wraps one of these
			// raw blocks in a chunk.
			if (decoded.length <= 65536)
			{
				smallPages.add(java.util.Arrays.copyOfRange(bytes, start, start + header.getCompressedPageSize()));
			}
			// The next page header starts right after this page's compressed data.
			offset = start + header.getCompressedPageSize();
			pages++;
		}
		// Each of the three columns gives at least one page, so fewer than three means the walk
		// ended early.
		assertTrue(pages >= 3);
		return text.toString();
	}

	@Test
	void zstdPagesAndStreamFromDuckDb() throws Exception
	{
		Path parquet = dir.resolve("z.parquet");
		duckdb("COPY (" + ROWS + ") TO '" + parquet + "' (FORMAT PARQUET, COMPRESSION ZSTD)");
		String pages = decodePages(parquet, true, new ArrayList<>());
		assertTrue(pages.contains("name-96"));

		Path csv = dir.resolve("plain.csv");
		Path zst = dir.resolve("z.csv.zst");
		duckdb("COPY (" + ROWS + ") TO '" + csv + "' (HEADER false)");
		duckdb("COPY (" + ROWS + ") TO '" + zst + "' (HEADER false, COMPRESSION zstd)");
		byte[] expected = Files.readAllBytes(csv);
		byte[] compressed = Files.readAllBytes(zst);
		// The zstd CSV must decompress to exactly the bytes of the plain CSV written from the same
		// rows.
		assertArrayEquals(expected, readAll(new ZstdInputStream(new ByteArrayInputStream(compressed))));

		// a damaged block or a wrong magic number fails with an IOException
		byte[] bad = compressed.clone();
		for (int i = 20; i < 60; i++)
		{
			bad[i] ^= 0x5A;
		}
		assertThrows(IOException.class, () -> readAll(new ZstdInputStream(new ByteArrayInputStream(bad))));
		// The block damage stays in place, and this also breaks the first byte of the frame magic,
		// so the stream is refused before any block is read.
		bad[0] = 0;
		assertThrows(IOException.class, () -> readAll(new ZstdInputStream(new ByteArrayInputStream(bad))));

		// two frames with content checksums (zstd --check -19), the second one's checksum damaged
		byte[] frame = Base64.getDecoder().decode("KLUv/SRFdQEARAJjaGVja3N1bSBtZSwgIHR3aWNlIGFuZCB0aHJpY2U6IGFiYwoCAHRFA+D8Ar14nwM=");
		// The same frame written twice makes a two-frame stream, which must decode to the line
		// twice.
		byte[] two = new byte[frame.length * 2];
		System.arraycopy(frame, 0, two, 0, frame.length);
		System.arraycopy(frame, 0, two, frame.length, frame.length);
		String line = "checksum me, checksum me, checksum me twice and thrice: abcabcabcabc\n";
		assertEquals(line + line, new String(readAll(new ZstdInputStream(new ByteArrayInputStream(two))), StandardCharsets.US_ASCII));
		// The last byte belongs to the second frame's 4-byte content checksum. The exact message
		// shows that the checksum test caught the change, not a parse error.
		two[two.length - 1] ^= 1;
		IOException e = assertThrows(IOException.class, () -> readAll(new ZstdInputStream(new ByteArrayInputStream(two))));
		assertEquals("Bad frame checksum", e.getMessage());

		// a frame without a content checksum after one with it, and frames split over the parts of a stream
		byte[] plain = { 0x28, (byte) 0xB5, 0x2F, (byte) 0xFD, 0x20, 6, 0x31, 0, 0, 'p', 'l', 'a', 'i', 'n', '\n' };
		// A frame with a checksum followed by one without: the decoder must not expect a checksum
		// on the second.
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		both.write(frame);
		both.write(plain);
		assertEquals(line + "plain\n", new String(readAll(new ZstdInputStream(new ByteArrayInputStream(both.toByteArray()))), StandardCharsets.US_ASCII));
		// Reversed order, with each frame in its own underlying stream, so the decoder has to read
		// on across the boundary.
		InputStream parts = new java.io.SequenceInputStream(new ByteArrayInputStream(plain), new ByteArrayInputStream(frame));
		assertEquals("plain\n" + line, new String(readAll(new ZstdInputStream(parts)), StandardCharsets.US_ASCII));
	}

	@Test
	void snappyPagesFromDuckDb() throws Exception
	{
		Path parquet = dir.resolve("s.parquet");
		duckdb("COPY (" + ROWS + ") TO '" + parquet + "' (FORMAT PARQUET, COMPRESSION SNAPPY)");
		List<byte[]> blocks = new ArrayList<>();
		assertTrue(decodePages(parquet, false, blocks).contains("name-96"));

		// the framing format: the stream identifier, then a compressed chunk holding a page's
		// block, with the masked CRC-32C of its decoded bytes
		byte[] block = blocks.get(0);
		// The block is decoded once here to get the text whose CRC the chunk must carry.
		byte[] text = readAll(new SnappyBlockInputStream(new ByteArrayInputStream(block)));
		java.util.zip.CRC32C crc = new java.util.zip.CRC32C();
		crc.update(text);
		long c = crc.getValue();
		// The framing format masks the CRC: rotate right by 15 within 32 bits, add the constant,
		// then keep 32 bits. The (c << 17) bits above bit 31 are cut by the final mask.
		long masked = (((c >>> 15) | (c << 17)) + 0xa282ead8L) & 0xffffffffL;
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		framed.write(SnappyInputStream.SNAPPY_STREAM_IDENTIFIER);
		// A chunk's length counts the 4-byte CRC plus the data. It is written as 3 little-endian
		// bytes after type byte 0, which marks compressed data.
		int len = block.length + 4;
		framed.write(new byte[] {0, (byte) len, (byte) (len >> 8), (byte) (len >> 16)});
		framed.write(new byte[] {(byte) masked, (byte) (masked >> 8), (byte) (masked >> 16), (byte) (masked >> 24)});
		framed.write(block);
		byte[] frames = framed.toByteArray();
		SnappyInputStream in = new SnappyInputStream(new ByteArrayInputStream(frames));
		// readIdentifier must consume the identifier chunk before the data chunks are read.
		in.readIdentifier();
		assertArrayEquals(text, readAll(in));

		// a copy reaching before the start of the block, and a damaged CRC, fail
		assertThrows(ArchiveException.class, () -> readAll(new SnappyBlockInputStream(new ByteArrayInputStream(new byte[] {8, 0, 'a', 0x1D, 9}))));
		// Index 14 is past the 10-byte identifier chunk and the 4-byte chunk header, so it is the
		// first byte of the stored CRC. The block is unchanged, so only the CRC comparison can
		// fail.
		frames[14] ^= 1;
		SnappyInputStream damaged = new SnappyInputStream(new ByteArrayInputStream(frames));
		damaged.readIdentifier();
		assertThrows(ArchiveException.class, () -> readAll(damaged));
	}

	@Test
	void lzmaSampleFromXz() throws Exception
	{
		// made by org.tukaani.xz LZMAOutputStream (preset 6, known size, no end marker)
		byte[] lzma = Base64.getDecoder().decode("XQAAgAB0AAAAAAAAAAAqGgiiAyVm8Ut4xaIF/y7m2dIgGq00+OId6EE2+twGabs85BA0Jwnrs2bj7TdK+j7AVFy0qAspvQuVBkQjS1eVHAA=");
		String text = "The quick brown fox jumps over the lazy dog. The quick brown fox jumps over the lazy dog again and again, and again.";
		// The properties byte packs (pb * 5 + lp) * 9 + lc. For a byte of 100, lc = 100 % 9 = 1,
		// lp = 100 / 9 % 5 = 1 and pb = 100 / 45 = 2.
		int props = lzma[0] & 0xFF;
		// The .lzma header is 13 bytes: properties, a 4-byte dictionary size, then an 8-byte
		// unpacked size. That size becomes the window limit, which is what ends decoding.
		InputStream in = new ByteArrayInputStream(lzma, 13, lzma.length - 13);
		SlidingWindow window = new SlidingWindow();
		window.setLimit(ByteUtils.readLittleEndian(lzma, 5, 8));
		LzmaDecoder decoder = new LzmaDecoder(window, new RangeDecoder(in), props % 9, props / 9 % 5, props / 45);
		decoder.decode();
		// The buffer is larger than the text, so one read returns everything and n is the whole
		// decoded length.
		byte[] out = new byte[200];
		int n = window.read(out, 0, out.length);
		assertEquals(text, new String(out, 0, n, StandardCharsets.US_ASCII));
	}

	@Test
	void zlibStreamsAgainstJavaUtilZip() throws Exception
	{
		// That is 15 + 5000 bytes; the repeats give the compressor long back-references.
		byte[] text = ("zlib zlib zlib " + "abcdefghij".repeat(500)).getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		java.util.zip.DeflaterOutputStream jdk = new java.util.zip.DeflaterOutputStream(z);
		jdk.write(text);
		// finish writes the last block and the Adler-32 trailer without closing z.
		jdk.finish();
		byte[] zlib = z.toByteArray();
		assertArrayEquals(text, readAll(new ZlibInputStream(new ByteArrayInputStream(zlib))));

		// ZlibOutputStream and ZlibDeflater output is read back by java.util.zip
		ByteArrayOutputStream ours = new ByteArrayOutputStream();
		ZlibOutputStream out = new ZlibOutputStream(ours);
		out.write(text, 0, text.length);
		out.finish();
		assertArrayEquals(text, readAll(new java.util.zip.InflaterInputStream(new ByteArrayInputStream(ours.toByteArray()))));
		ZlibDeflater deflater = new ZlibDeflater();
		ByteArrayOutputStream pieces = new ByteArrayOutputStream();
		// Input split at 2500 with a flush between the parts: the pieces must still join into one
		// stream that InflaterInputStream reads to the end.
		pieces.write(deflater.deflate(text, 0, 2500));
		pieces.write(deflater.flush());
		pieces.write(deflater.deflate(text, 2500, text.length - 2500));
		pieces.write(deflater.finish());
		assertArrayEquals(text, readAll(new java.util.zip.InflaterInputStream(new ByteArrayInputStream(pieces.toByteArray()))));

		// a changed byte of the Adler-32 trailer, and a bad header, fail
		byte[] bad = zlib.clone();
		// The last byte is the low byte of the big-endian Adler-32 trailer.
		bad[bad.length - 1] ^= 1;
		ArchiveException e = assertThrows(ArchiveException.class, () -> readAll(new ZlibInputStream(new ByteArrayInputStream(bad))));
		assertEquals(127, e.getCode());
		// The two header bytes read as a big-endian number must be a multiple of 31. 0x7800 =
		// 30720 leaves 30, so the constructor throws while reading the header.
		assertThrows(IOException.class, () -> new ZlibInputStream(new ByteArrayInputStream(new byte[] {0x78, 0x00, 1, 2})));
	}

	@Test
	void contentDecoderGzipInPiecesAndDeflate() throws Exception
	{
		byte[] text = "content decoder, content decoder, content decoder".getBytes(StandardCharsets.US_ASCII);
		byte[] gzip = gzip(text);
		ContentDecoder decoder = new ContentDecoder();
		decoder.setEncoding("gzip");
		// the header arrives in two pieces: the first is too short to strip it
		assertFalse(decoder.decode(gzip, 0, 5));
		// The second call carries the rest of the member. After it decode reports true and the
		// output holds the whole text.
		assertTrue(decoder.decode(gzip, 5, gzip.length - 5));
		assertArrayEquals(text, decoder.getOutputBytes());

		ByteArrayOutputStream z = new ByteArrayOutputStream();
		java.util.zip.DeflaterOutputStream jdk = new java.util.zip.DeflaterOutputStream(z);
		jdk.write(text);
		jdk.finish();
		// reset clears the gzip state before the decoder is used for a different encoding.
		decoder.reset();
		decoder.setStreaming(false);
		decoder.setEncoding("deflate");
		assertTrue(decoder.decode(z.toByteArray(), 0, z.size()));
		assertArrayEquals(text, decoder.getOutputBytes());

		decoder.setEncoding("deflate");
		// 0x789C = 30876 = 31 × 996 passes the header check, so the ChecksumException comes from
		// the data after it.
		assertThrows(ChecksumException.class, () -> decoder.decode(new byte[] {0x78, (byte) 0x9C, (byte) 0xFF, (byte) 0xFF, 0x12}, 0, 5));
	}

	@Test
	void progressStreamReadFillsTheGivenRangeAndCountsIt() throws Exception
	{
		byte[] text = "progress stream, progress stream".getBytes(StandardCharsets.US_ASCII);
		ProgressStream in = new ProgressStream(new ByteArrayInputStream(gzip(text)), new GzipState(), 1);
		byte[] b = new byte[4 + text.length];
		// The compressed input comes back as plain text, placed from offset 4. The count returned
		// is the text's length, and the first four bytes stay zero.
		assertEquals(text.length, in.read(b, 4, text.length));
		assertArrayEquals(text, Arrays.copyOfRange(b, 4, b.length));
		ByteChunkWriter chunks = new ByteChunkWriter();
		chunks.appendFrom(ByteSequence.fromStream(new ByteArrayInputStream(text), text.length));
		assertArrayEquals(text, chunks.toBytes(-1));
	}

	@Test
	void lzwDecodesAZSampleAndRoundTrips() throws Exception
	{
		// "TOBEORNOTTOBEORTOBEORNOT" as compress(1) codes it: 9-bit codes, LSB first, block mode
		int[] codes = {84, 79, 66, 69, 79, 82, 78, 79, 84, 257, 259, 261, 266, 260, 262, 264};
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		// compress(1) magic, then 0x90 = 0x80 (block mode) | 16 (maximum code width).
		z.write(new byte[] {0x1F, (byte) 0x9D, (byte) 0x90});
		long bits = 0;
		int count = 0;
		for (int code : codes)
		{
			// Codes are packed LSB first. 84 gives count 9: byte 84 is written, 1 bit is left
			// pending. 79 << 1 = 158 gives count 10: byte 158 is written, 2 bits are left. Sixteen
			// 9-bit codes are 144 bits, exactly 18 bytes, so no partial byte is left over.
			bits |= (long) code << count;
			count += 9;
			while (count >= 8)
			{
				z.write((int) (bits & 0xFF));
				bits >>>= 8;
				count -= 8;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> percents = new ArrayList<>();
		// The listener records each percent reported against the total z.size(). The last one must
		// be 100.
		LzwCodec.decompress(new ByteArrayInputStream(z.toByteArray()), out, new ProgressListener()
		{
			@Override
			public void onProgress(long done, int percent)
			{
				percents.add(percent);
			}
		}, z.size());
		assertEquals("TOBEORNOTTOBEORTOBEORNOT", out.toString("US-ASCII"));
		assertEquals(100, percents.get(percents.size() - 1));

		// long enough for the code width to grow from 9 to 16 bits and the table to fill
		StringBuilder sb = new StringBuilder();
		java.util.Random random = new java.util.Random(7);
		for (int i = 0; i < 300000; i++)
		{
			// A fixed seed makes the data repeatable. About one character in three is drawn from
			// 26 letters and the rest from three, so repeats are common enough to fill the table.
			sb.append((char) ('a' + random.nextInt(random.nextInt(3) == 0 ? 26 : 3)));
		}
		byte[] data = sb.toString().getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		LzwCodec.compress(new ByteArrayInputStream(data), packed, null, data.length);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		LzwCodec.decompress(new ByteArrayInputStream(packed.toByteArray()), back, null, packed.size());
		assertArrayEquals(data, back.toByteArray());

		assertThrows(ChecksumException.class, () -> LzwCodec.decompress(new ByteArrayInputStream(new byte[] {0x1F, (byte) 0x8B, 8}), out, null, 3));
	}

	@Test
	void lzmaEncoderOutputDecodesBack() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		java.util.Random random = new java.util.Random(3);
		for (int i = 0; i < 6000; i++)
		{
			sb.append(random.nextInt(4) == 0 ? "row " + random.nextInt(1000) + ';' : (char) ('a' + random.nextInt(26)));
		}
		byte[] data = sb.toString().getBytes(StandardCharsets.US_ASCII);
		RangeEncoder2 rc = new RangeEncoder2(1 << 16);
		GreedyMatchFinder encoder = new GreedyMatchFinder(rc, 3, 0, 2, 1 << 16, 0, 64, 0, 0);
		int taken = encoder.buffer.fillWindow(data, 0, data.length);
		// setFinishing is called before encodeChunk, so the chunk is encoded to the end of the
		// window.
		encoder.buffer.setFinishing();
		assertFalse(encoder.encodeChunk());
		assertEquals(data.length, taken);
		assertEquals(data.length, encoder.getUncompressedSize());
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		// The range coder is flushed before writeTo, so its last pending bytes reach packed.
		rc.flush();
		rc.writeTo(packed);
		assertTrue(packed.size() < data.length * 3 / 4);

		SlidingWindow window = new SlidingWindow();
		window.setLimit(data.length);
		// The decoder takes the same 3, 0, 2 the encoder was built with, and the window limit is
		// the input length, which ends decoding.
		new LzmaDecoder(window, new RangeDecoder(new ByteArrayInputStream(packed.toByteArray())), 3, 0, 2).decode();
		byte[] back = new byte[data.length];
		assertEquals(data.length, window.read(back, 0, back.length));
		assertArrayEquals(data, back);

		// a damaged byte makes the decoder fail with its own error
		byte[] bad = packed.toByteArray();
		bad[bad.length / 2] ^= 0x55;
		SlidingWindow other = new SlidingWindow();
		other.setLimit(data.length);
		assertThrows(IOException.class, () -> new LzmaDecoder(other, new RangeDecoder(new ByteArrayInputStream(bad)), 3, 0, 2).decode());
	}

	@Test
	void bzip2OutputDecodesBack() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40000; i++)
		{
			// Line numbers repeat every 700, and every third line adds ten a's, so the text is far
			// longer than 100000 bytes and compresses well.
			sb.append("line ").append(i % 700).append(i % 3 == 0 ? "aaaaaaaaaa\n" : "\n");
		}
		byte[] data = sb.toString().getBytes(StandardCharsets.US_ASCII);
		for (int level : new int[] {0, 9})
		{
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			ByteArrayOutputStream handed = new ByteArrayOutputStream();
			// The encoder writes to packed and also hands each output to the callback. Both copies
			// must match.
			EncodingOutputStream out = new EncodingOutputStream(packed, handed::write, data.length, level);
			// The write is split at 100000 bytes, so encoding must carry its state across calls.
			out.writeData(data, 0, 100000);
			out.writeData(data, 100000, data.length - 100000);
			out.finish();
			assertArrayEquals(packed.toByteArray(), handed.toByteArray());
			InputStream in = new Bz2InputStream(new ByteArrayInputStream(packed.toByteArray()), 0);
			assertArrayEquals(data, readAll(in));
		}
	}

	private static byte[] code(long id, boolean compress, byte[] props, byte[] data, long expectedSize)
	{
		// Builds a coder for a method id with the given properties and runs one input to one
		// output. expectedSize 0 is passed where the size isn't known, as on compression.
		// verifyOutputs runs after run, and a wrong output size surfaces as an error.
		LzmaHeader header = LzmaHeader.forDictSize(id);
		header.props = props;
		CompressionCoder coder = CompressionCoder.create(header, compress);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.setInput(0, new CoderInput(new ByteArrayInputStream(data)));
		coder.setOutput(0, new CoderOutput(out, expectedSize));
		coder.run();
		coder.verifyOutputs();
		return out.toByteArray();
	}

	@Test
	void compressionCodersRoundTrip() throws Exception
	{
		// words, random bytes and x86 calls (E8 and a near address), more than a 64 KiB window
		java.util.Random random = new java.util.Random(11);
		ByteArrayOutputStream sample = new ByteArrayOutputStream();
		while (sample.size() < 700_000)
		{
			int k = random.nextInt(3);
			if (k == 0)
			{
				sample.writeBytes(("word" + random.nextInt(5000) + ' ').getBytes(StandardCharsets.US_ASCII));
			}
			else if (k == 1)
			{
				sample.write(random.nextInt(256));
			}
			else
			{
				// An E8 byte followed by a 4-byte little-endian offset below 4096, the kind of
				// call the BCJ filter rewrites.
				sample.writeBytes(new byte[] {(byte) 0xE8, (byte) random.nextInt(256), (byte) random.nextInt(16), 0, 0});
			}
		}
		byte[] data = sample.toByteArray();
		// LZMA and LZMA2 with a 64 KiB dictionary, BCJ, Delta 4, BZip2, Deflate, Copy
		long[] ids = {196865L, 33L, 50528515L, 3L, 262658L, 262408L, 0L};
		// Each properties row goes with the id at the same index.
		byte[][] props = {{0x5D, 0, 0, 1, 0}, {8}, {}, {3}, {}, {}, {}};
		for (int i = 0; i < ids.length; i++)
		{
			byte[] packed = code(ids[i], true, props[i], data, 0);
			// Indexes 2, 3 and 6 are filters, which keep the length. The rest must shrink the data
			// below 3/5 of its size, under 420000 for 700000 bytes.
			boolean filter = i == 2 || i == 3 || i == 6;
			assertTrue(filter ? packed.length == data.length : packed.length < data.length * 3 / 5, "kind " + ids[i]);
			// Only Copy leaves the bytes unchanged; BCJ and Delta keep the length but change the
			// bytes.
			assertEquals(i == 6, Arrays.equals(data, packed), "kind " + ids[i]);
			assertArrayEquals(data, code(ids[i], false, props[i], packed, data.length), "kind " + ids[i]);
		}
	}

	@Test
	void compressionCodersReadOtherToolsAndRefuseBadData() throws Exception
	{
		// the xz sample of lzmaSampleFromXz: properties, unpacked size, then the LZMA data
		byte[] xz = Base64.getDecoder().decode("XQAAgAB0AAAAAAAAAAAqGgiiAyVm8Ut4xaIF/y7m2dIgGq00+OId6EE2+twGabs85BA0Jwnrs2bj7TdK+j7AVFy0qAspvQuVBkQjS1eVHAA=");
		// The first 5 bytes are the properties, and the data starts after the 13-byte header. Its
		// 116 bytes are the unpacked size that the header's size field would give.
		byte[] text = code(196865L, false, Arrays.copyOf(xz, 5), Arrays.copyOfRange(xz, 13, xz.length), 116);
		assertTrue(new String(text, StandardCharsets.US_ASCII).endsWith("and again, and again."));

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3000; i++)
		{
			sb.append("row ").append(i % 97).append(';');
		}
		byte[] plain = sb.toString().getBytes(StandardCharsets.US_ASCII);
		// nowrap gives raw deflate with no zlib header or trailer, which is the form the Deflate
		// coder reads.
		java.util.zip.Deflater deflater = new java.util.zip.Deflater(9, true);
		deflater.setInput(plain);
		deflater.finish();
		byte[] deflated = new byte[plain.length];
		// This repetitive input compresses into one call's buffer of its own length, and n is the
		// count of bytes written.
		int n = deflater.deflate(deflated);
		assertArrayEquals(plain, code(262408L, false, new byte[0], Arrays.copyOf(deflated, n), 0));

		// CompressedPayload holds an LZMA stream and its properties
		CompressedPayload payload = new CompressedPayload(plain);
		assertArrayEquals(plain, code(196865L, false, payload.buffer.toByteArray(), payload.getBytes(), plain.length));

		byte[] lzma2 = code(33L, true, new byte[0], plain, 0);
		lzma2[lzma2.length / 2] ^= 0x55;
		assertThrows(ArchiveException.class, () -> code(33L, false, new byte[0], lzma2, 0));
		// LZMA in 7z has no end marker: the size must be known
		assertThrows(ArchiveException.class, () -> code(196865L, false, new byte[0], payload.getBytes(), 0));
		// an output shorter than the size the archive names
		assertEquals("Code error", assertThrows(ArchiveException.class, () -> code(0L, false, new byte[0], plain, plain.length + 1)).getMessage());
		// PPMD has no coder, nor has an unknown id
		assertNull(CompressionCoder.create(LzmaHeader.forDictSize(197633L), false));
		// An unknown id gives null for compression as well as decompression.
		assertNull(CompressionCoder.create(LzmaHeader.forDictSize(12345L), true));
	}
}
