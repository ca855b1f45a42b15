/*
 * Checks that Bz2Compressor reads and writes standard bzip2 by comparing it with Apache Commons
 * Compress and, when it is installed, the system bzip2 tool. Each test builds seeded sample bytes,
 * compresses them with one tool, writes the archive under the per-test temporary directory and
 * decodes it with the other. The extract helper holds the setter order for decoding: archive name,
 * output directory, then compressArchive. Further cases cover concatenated streams, with and
 * without merged output, and the error codes for corrupt input, for input that is not bzip2 and
 * for a compressor with nothing set.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Bzip2Test {

	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards, so archives and
	 * outputs of one test never meet another's.
	 */
	@TempDir
	Path dir;

	/** Text with long runs, repeats and random bytes, to reach every stage of the format. */
	private static byte[] sample(int n, long seed) {
		// A fixed seed makes the same bytes on every run, so a failure can be reproduced.
		Random r = new Random(seed);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The last chunk may overshoot n, by up to 600 bytes for a run; the copy at the end cuts
		// the result back to exactly n.
		while (out.size() < n) {
			int k = r.nextInt(10);
			if (k < 4) {
				out.writeBytes("the quick brown fox ".getBytes());
			} else if (k < 6) {
				// Runs of 1 to 600 equal bytes include some longer than 255, more than bzip2's
				// first run-length stage stores in one run, so the decoder must join split runs.
				int run = 1 + r.nextInt(600);
				int c = r.nextInt(256);
				for (int i = 0; i < run; i++) {
					out.write(c);
				}
			} else {
				out.write(r.nextInt(256));
			}
		}
		// Gives exactly n bytes; for n of 0 the loop never runs and the result is empty.
		return java.util.Arrays.copyOf(out.toByteArray(), n);
	}

	/**
	 * blockSize counts units of 100k: 9 gives 900k blocks, 1 gives 100k blocks.
	 */
	private static byte[] commonsCompress(byte[] data, int blockSize) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream finishes the bzip2 data only when closed, so the byte array is read after the
		// try block.
		try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out, blockSize)) {
			bz.write(data);
		}
		return out.toByteArray();
	}

	/** Decodes one stream of the archive file into the directory, returning the file written. */
	private static Path extract(Bz2Compressor bz, Path archive, Path outDir) {
		// Output name comes from the archive name without ".bz2": "big.bin.bz2" gives "big.bin"
		// and "small.bz2" gives "small", as the tests read them back.
		bz.setArchiveName(archive.toString());
		bz.setOutputDir(outDir.toString());
		bz.compressArchive();
		return outDir;
	}

	@Test
	void decodesDataCompressedByOtherTools() throws Exception {
		byte[] big = sample(1_500_000, 1);
		Path archive = Files.write(dir.resolve("big.bin.bz2"), commonsCompress(big, 9));
		Path out = dir.resolve("out");
		// A new compressor is made for each archive, so no setting from an earlier extraction
		// carries over.
		extract(new Bz2Compressor(null, null), archive, out);
		assertArrayEquals(big, Files.readAllBytes(out.resolve("big.bin")));

		// small blocks (100k) and the empty input
		byte[] small = sample(250_000, 2);
		Path smallArchive = Files.write(dir.resolve("small.bz2"), commonsCompress(small, 1));
		// The same output directory is reused; the distinct archive names keep the files apart.
		extract(new Bz2Compressor(null, null), smallArchive, out);
		assertArrayEquals(small, Files.readAllBytes(out.resolve("small")));
		Path empty = Files.write(dir.resolve("empty.txt.bz2"), commonsCompress(new byte[0], 9));
		extract(new Bz2Compressor(null, null), empty, out);
		assertEquals(0, Files.size(out.resolve("empty.txt")));
	}

	@Test
	void decodesDebianBzip2Output() throws Exception {
		File tool = new File("/usr/bin/bzip2");
		// Without an executable bzip2 tool the test is skipped, not failed.
		Assumptions.assumeTrue(tool.canExecute(), "Debian's bzip2 is not installed");
		byte[] data = sample(300_000, 3);
		Path plain = Files.write(dir.resolve("deb.dat"), data);
		// "-k" keeps deb.dat beside the new deb.dat.bz2, and "-9" picks 900k blocks; inheritIO
		// sends the tool's messages to the test output.
		Process p = new ProcessBuilder(tool.getPath(), "-k", "-9", plain.toString()).inheritIO().start();
		assertEquals(0, p.waitFor());
		Path out = dir.resolve("deb-out");
		extract(new Bz2Compressor(null, null), dir.resolve("deb.dat.bz2"), out);
		assertArrayEquals(data, Files.readAllBytes(out.resolve("deb.dat")));
	}

	@Test
	void concatenatedStreamsAreReadOnePassEach() throws Exception {
		byte[] first = sample(5_000, 4);
		byte[] second = sample(7_000, 5);
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		both.writeBytes(commonsCompress(first, 9));
		both.writeBytes(commonsCompress(second, 9));
		Path archive = Files.write(dir.resolve("two.bz2"), both.toByteArray());

		Path out = dir.resolve("passes");
		// The same instance is kept so its second compressArchive call goes on to the next stream
		// of the file.
		Bz2Compressor bz = new Bz2Compressor(null, null);
		extract(bz, archive, out);
		// Each compressArchive call decodes one stream: the first writes "two", this one writes
		// "1_two" because "two" is already taken.
		bz.compressArchive();
		assertArrayEquals(first, Files.readAllBytes(out.resolve("two")));
		assertArrayEquals(second, Files.readAllBytes(out.resolve("1_two")));

		// merged, the second pass appends to the first file
		Path merged = dir.resolve("merged");
		Bz2Compressor merging = new Bz2Compressor(null, null);
		// With this setting the second stream goes into the first output file, so "two" ends up
		// holding both inputs back to back.
		merging.query("MergeExtractedData=true");
		extract(merging, archive, merged);
		merging.compressArchive();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.writeBytes(first);
		expected.writeBytes(second);
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(merged.resolve("two")));
	}

	@Test
	void compressesToStandardBzip2AndBack() throws Exception {
		byte[] data = sample(1_200_000, 6);
		Path source = Files.write(dir.resolve("round.dat"), data);
		Path archive = dir.resolve("round.dat.bz2");
		Bz2Compressor bz = new Bz2Compressor(null, null);
		// Compression uses the same object: makeDirs gets the source file, setArchiveName the
		// target, and reset writes the archive, as the size check and the Commons decode below
		// show.
		bz.makeDirs(source.toString());
		bz.setArchiveName(archive.toString());
		bz.reset();
		// The sample is mostly runs and repeated text, so a working compressor gets well under
		// half the input; this guards against storing it unpacked.
		assertTrue(Files.size(archive) < data.length / 2);

		// Decoding with an independent library shows that the output is standard bzip2 and not
		// only readable by this class.
		try (BZip2CompressorInputStream check = new BZip2CompressorInputStream(Files.newInputStream(archive))) {
			assertArrayEquals(data, check.readAllBytes());
		}
		Path out = dir.resolve("back");
		extract(new Bz2Compressor(null, null), archive, out);
		assertArrayEquals(data, Files.readAllBytes(out.resolve("round.dat")));

		// compressing a file onto itself is refused
		Bz2Compressor self = new Bz2Compressor(null, null);
		self.makeDirs(source.toString());
		self.setArchiveName(source.toString());
		// Naming the source file as its own archive is refused with code 112, before the source
		// can be overwritten.
		assertEquals(112, assertThrows(ArchiveException.class, self::reset).getCode());
	}

	@Test
	void corruptInputFailsWithItsOwnError() throws Exception {
		byte[] packed = commonsCompress(sample(50_000, 7), 9);
		// XOR with 0x55 flips four bits of a byte in the middle of the compressed data; the test
		// only asks for an ArchiveException, with no particular code.
		packed[packed.length / 2] ^= 0x55;
		Path bad = Files.write(dir.resolve("bad.bz2"), packed);
		assertThrows(ArchiveException.class, () -> extract(new Bz2Compressor(null, null), bad, dir.resolve("bad")));

		Path notBz2 = Files.write(dir.resolve("plain.bz2"), "not compressed".getBytes());
		ArchiveException e = assertThrows(ArchiveException.class,
				() -> extract(new Bz2Compressor(null, null), notBz2, dir.resolve("plain")));
		// A file without bzip2 data gets code 116, kept apart from damage found inside real bzip2
		// data.
		assertEquals(116, e.getCode());

		Bz2Compressor nothing = new Bz2Compressor(null, null);
		// Calling compressArchive with no archive name set fails with code 119 instead of reading
		// anything.
		assertEquals(119, assertThrows(ArchiveException.class, nothing::compressArchive).getCode());
	}
}
