package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ArchiveTest {

	@TempDir
	Path dir;

	private static ArchiveItem item(String localFile, String archivedName) {
		ArchiveItem item = new SettingsCopy();
		item.setFileName(localFile);
		item.setArchivedName(archivedName);
		return item;
	}

	private static Map<String, byte[]> readWithJdk(File zip) throws Exception {
		Map<String, byte[]> result = new HashMap<>();
		try (ZipFile zf = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> e = zf.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				result.put(entry.getName(), zf.getInputStream(entry).readAllBytes());
			}
		}
		return result;
	}

	private static byte[] sample(int n) {
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++) {
			data[i] = (byte) ((i % 7 == 0) ? i * 31 : 'a' + i % 5);
		}
		return data;
	}

	@Test
	void zipWrittenByArchiveJobOpensWithJavaUtilZip() throws Exception {
		byte[] big = sample(200_000);
		Path a = Files.write(dir.resolve("a.bin"), big);
		File zip = dir.resolve("out.zip").toFile();

		ArchiveJob job = new ArchiveJob(null, null);
		job.setArchiveName(zip.getPath());
		job.getItems().add(item(a.toString(), "data/a.bin"));
		ArchiveItem memory = item("", "notes/übersicht.txt");
		memory.setInputStream(new ByteArrayInputStream("hello zip".getBytes(StandardCharsets.UTF_8)));
		job.getItems().add(memory);
		job.getItems().add(item("", "empty/"));
		ArchiveItem stored = item(a.toString(), "stored.bin");
		stored.setCompressionLevel(0);
		job.getItems().add(stored);
		job.compress();

		Map<String, byte[]> read = readWithJdk(zip);
		assertEquals(4, read.size());
		assertArrayEquals(big, read.get("data/a.bin"));
		assertArrayEquals(big, read.get("stored.bin"));
		assertEquals("hello zip", new String(read.get("notes/übersicht.txt"), StandardCharsets.UTF_8));
		try (ZipFile zf = new ZipFile(zip)) {
			assertTrue(zf.getEntry("empty/").isDirectory());
			assertEquals(ZipEntry.DEFLATED, zf.getEntry("data/a.bin").getMethod());
			assertEquals(ZipEntry.STORED, zf.getEntry("stored.bin").getMethod());
			assertTrue(zf.getEntry("data/a.bin").getCompressedSize() < big.length / 2);
		}

		// streaming without an archive name: the listener receives the archive bytes
		ByteArrayOutputStream streamed = new ByteArrayOutputStream();
		ArchiveJob streaming = new ArchiveJob(new Listener(null, streamed), null);
		streaming.setWriteToProgressEvent(true);
		streaming.getItems().add(item(a.toString(), "a.bin"));
		streaming.compress();
		File copy = dir.resolve("streamed.zip").toFile();
		Files.write(copy.toPath(), streamed.toByteArray());
		assertArrayEquals(big, readWithJdk(copy).get("a.bin"));

		// neither a name, a stream nor streaming: nothing would be produced
		ArchiveJob nowhere = new ArchiveJob(null, null);
		ArchiveException e = assertThrows(ArchiveException.class, nowhere::compress);
		assertEquals(119, e.getCode());
	}

	@Test
	void zipWrittenByJavaUtilZipExtractsThroughArchiveJob() throws Exception {
		byte[] big = sample(100_000);
		File zip = dir.resolve("jdk.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.setComment("made by the JDK");
			out.putNextEntry(new ZipEntry("sub/"));
			out.closeEntry();
			out.putNextEntry(new ZipEntry("sub/big.bin"));
			out.write(big);
			out.closeEntry();
			ZipEntry s = new ZipEntry("plain.txt");
			byte[] plain = "stored text".getBytes(StandardCharsets.UTF_8);
			CRC32 crc = new CRC32();
			crc.update(plain);
			s.setMethod(ZipEntry.STORED);
			s.setSize(plain.length);
			s.setCrc(crc.getValue());
			out.putNextEntry(s);
			out.write(plain);
			out.closeEntry();
		}
		ArchiveJob job = new ArchiveJob(null, null);
		job.setArchiveName(zip.getPath());
		job.readArchiveInfo();
		assertEquals(3, job.getItems().size());
		assertEquals("made by the JDK", job.archiveComment);
		assertEquals("sub/big.bin", ((ArchiveItem) job.getItems().get(1)).getArchivedName());

		Path target = dir.resolve("x");
		job.setExtractDirectory(target.toString());
		job.extractAll();
		assertTrue(Files.isDirectory(target.resolve("sub")));
		assertArrayEquals(big, Files.readAllBytes(target.resolve("sub/big.bin")));
		assertEquals("stored text", Files.readString(target.resolve("plain.txt")));

		// one entry to a caller stream, chosen by a wildcard specification
		ByteArrayOutputStream one = new ByteArrayOutputStream();
		((ArchiveItem) job.getItems().get(2)).setOutputStream(one);
		job.extract("*.txt");
		assertEquals("stored text", one.toString(StandardCharsets.UTF_8));

		// the same archive from bytes in memory, through a stream
		ArchiveJob fromStream = new ArchiveJob(null, null);
		fromStream.setInputStream(new ByteArrayInputStream(Files.readAllBytes(zip.toPath())));
		fromStream.readArchiveInfo();
		assertEquals(3, fromStream.getItems().size());
	}

	@Test
	void zipErrorsAndPasswords() throws Exception {
		Path a = Files.write(dir.resolve("secret.txt"), "top secret".getBytes(StandardCharsets.UTF_8));
		File zip = dir.resolve("locked.zip").toFile();
		ArchiveJob writer = new ArchiveJob(null, null);
		writer.setArchiveName(zip.getPath());
		writer.getItems().add(item(a.toString(), "secret.txt"));
		writer.setPassword("pw1");
		writer.compress();
		// the listener supplies the password after the first attempt fails with 105
		Path out = dir.resolve("o");
		ArchiveJob reader = new ArchiveJob(new Listener("pw1", null), null);
		reader.setArchiveName(zip.getPath());
		reader.readArchiveInfo();
		assertTrue(((ArchiveItem) reader.getItems().get(0)).isEncrypted());
		reader.setExtractDirectory(out.toString());
		reader.extractAll();
		assertEquals("top secret", Files.readString(out.resolve("secret.txt")));
		reader.setPassword("wrong");
		assertFalse(reader.verifyPassword(-1));
		reader.setPassword("pw1");
		assertTrue(reader.verifyPassword(-1));

		// no listener and no password: the error 105 is passed on
		ArchiveJob noPassword = new ArchiveJob(null, null);
		noPassword.setArchiveName(zip.getPath());
		noPassword.setExtractDirectory(dir.resolve("p").toString());
		assertEquals(105, assertThrows(ArchiveException.class, noPassword::extractAll).getCode());

		// a damaged byte in stored data fails the checksum
		byte[] bytes = zipWithStoredEntry("x.txt", "abcdef");
		int at = indexOf(bytes, "abcdef".getBytes(StandardCharsets.UTF_8));
		bytes[at] = 'X';
		ArchiveJob damaged = new ArchiveJob(null, null);
		damaged.setInputStream(new ByteArrayInputStream(bytes));
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		damaged.readArchiveInfo();
		((ArchiveItem) damaged.getItems().get(0)).setOutputStream(sink);
		assertEquals(127, assertThrows(ArchiveException.class, damaged::extractAll).getCode());

		// an entry that climbs out of the extract directory is refused
		ArchiveJob evil = new ArchiveJob(null, null);
		evil.setInputStream(new ByteArrayInputStream(zipWithStoredEntry("../evil.txt", "x")));
		evil.setExtractDirectory(dir.resolve("safe").toString());
		assertEquals(113, assertThrows(ArchiveException.class, evil::extractAll).getCode());
		assertFalse(Files.exists(dir.resolve("evil.txt")));

		// not a zip at all
		ArchiveJob notZip = new ArchiveJob(null, null);
		notZip.setInputStream(new ByteArrayInputStream("just text, no archive".getBytes(StandardCharsets.UTF_8)));
		assertThrows(ArchiveException.class, notZip::readArchiveInfo);
		assertEquals(0, notZip.getItems().size());
	}

	private static byte[] zipWithStoredEntry(String name, String text) throws Exception {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			ZipEntry e = new ZipEntry(name);
			CRC32 crc = new CRC32();
			crc.update(data);
			e.setMethod(ZipEntry.STORED);
			e.setSize(data.length);
			e.setCrc(crc.getValue());
			out.putNextEntry(e);
			out.write(data);
			out.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] part) {
		outer:
		for (int i = 0; i + part.length <= data.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Answers password requests and collects streamed data. */
	static class Listener implements ProgressListener2, ErrorSink {
		private final String password;
		private final ByteArrayOutputStream data;

		Listener(String password, ByteArrayOutputStream data) {
			this.password = password;
			this.data = data;
		}

		@Override
		public void onPasswordRequired(int fileIndex, String[] answer) {
			// the first request gets the password, a repeated one gets nothing
			answer[0] = password == null || "asked".equals(answer[0]) ? "" : password;
		}

		@Override
		public void onData(byte[] block, String fileName, long bytes, int percentDone) {
			if (data != null && block != null) {
				data.write(block, 0, block.length);
			}
		}

		@Override
		public void onFileName(String[] name, boolean[] overwrite) {
		}

		@Override
		public void onOverwrite(String message, int errorCode, int position, String fileName, boolean[] confirm) {
		}

		@Override
		public void onFlag(int signal, boolean[] state) {
		}

		@Override
		public void onStep(int step) {
		}
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	@Test
	void fileXmlWriterOutputParsesWithJdkParser() throws Exception {
		String xml = "\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- list -->\n"
				+ "<r:root xmlns:r=\"urn:root\" xmlns=\"urn:default\" r:id=\"1 &amp; 2\">"
				+ "<item name=\"a&quot;b\">a &lt; b &amp; c &#x263A;</item>"
				+ "<r:empty/><![CDATA[<raw> & text]]><?pi data?></r:root>";
		String expected = xml.substring(1);

		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		FileXmlWriter writer = new FileXmlWriter(null, null);
		writer.output = whole;
		writer.writeChunk(xml, true);
		assertEquals(expected, whole.toString(StandardCharsets.UTF_8));

		Document doc = parse(whole.toByteArray());
		Element root = doc.getDocumentElement();
		assertEquals("urn:root", root.getNamespaceURI());
		assertEquals("1 & 2", root.getAttributeNS("urn:root", "id"));
		Element item = (Element) root.getElementsByTagNameNS("urn:default", "item").item(0);
		assertEquals("a\"b", item.getAttribute("name"));
		assertEquals("a < b & c \u263A", item.getTextContent());
		assertEquals(1, root.getElementsByTagNameNS("urn:root", "empty").getLength());

		// fed in small pieces that split tags and entities, the output is the same
		ByteArrayOutputStream pieces = new ByteArrayOutputStream();
		FileXmlWriter chunked = new FileXmlWriter(null, null);
		chunked.output = pieces;
		for (int i = 0; i < xml.length(); i += 7) {
			chunked.writeChunk(xml.substring(i, Math.min(xml.length(), i + 7)), false);
		}
		chunked.writeChunk("", true);
		assertEquals(expected, pieces.toString(StandardCharsets.UTF_8));

		// a second document through the same writer is read afresh
		whole.reset();
		writer.writeChunk("<a>1</a>", true);
		assertEquals("<a>1</a>", whole.toString(StandardCharsets.UTF_8));

		// queued output text is written whole by flushPending
		whole.reset();
		writer.addOutputText("<note>saved</note>");
		writer.flushPending();
		assertEquals("<note>saved</note>", whole.toString(StandardCharsets.UTF_8));
	}

	@Test
	void namespaceDeclarationNamesItsPrefix() {
		assertEquals("xmlns:ord=\"urn:x\"", new NamespaceDecl("ord", "urn:x").toString());
		assertEquals("xmlns=\"urn:x\"", new NamespaceDecl("xmlns", "urn:x").toString());
	}

	@Test
	void fileXmlWriterRejectsMalformedXml() {
		String[] bad = { "<a><b></a>", "<p:a/>", "<a x=1/>", "<a>&nope;</a>", "<a x='1' x='2'/>", "<a>" };
		for (String xml : bad) {
			FileXmlWriter writer = new FileXmlWriter(null, null);
			writer.output = new ByteArrayOutputStream();
			writer.setAutoEnd(false);
			assertThrows(ArchiveException.class, () -> writer.writeChunk(xml, true), xml);
		}
		// with auto end (the default) an element left open is closed in the output
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileXmlWriter closing = new FileXmlWriter(null, null);
		closing.output = out;
		closing.writeChunk("<a><b>text", true);
		assertEquals("<a><b>text</b></a>", out.toString(StandardCharsets.UTF_8));
	}
}
