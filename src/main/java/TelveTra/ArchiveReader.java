/*
 * Opens a zip archive held in a file or in memory, finds the end record at its tail, and reads the
 * central directory into one ZipEntryInfo per entry, following Zip64 records and extra fields for
 * large sizes, times and AES markers. The constructors read a stream fully into memory, pick the
 * name charset, open the file and parse the directory at once, so entries and comment are ready on
 * return. getInputStream then reads the entry's local header, checks the password against the
 * 12-byte encryption header, and hands the raw, decrypted or inflated bytes to an EntryInputStream
 * that checks the size and CRC. close and reopen only affect file-backed archives; release also
 * drops the in-memory bytes and the entries.
 */
package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Reads a zip archive from a file, a stream or bytes in memory: the central directory gives the
 * entries, and each entry's data is read back, decrypted (traditional PKWARE encryption) and
 * inflated through an EntryInputStream.
 */
class ArchiveReader {

	/**
	 * Filled by readCentralDirectory in central-directory order; entryCount equals its length
	 * until release empties both.
	 */
	ZipEntryInfo[] entries = new ZipEntryInfo[0];
	int entryCount;
	String comment = "";

	private final String fileName;
	private byte[] data;
	private RandomAccessFile file;
	private final Charset charset;
	private final ArchiveListener listener;
	private final boolean ignoreVersion;
	private boolean usePlatformCompressionApi = true;
	private byte[] password = new byte[0];

	ArchiveReader(String fileName, String encoding, ArchiveListener listener, boolean ignoreVersion) throws IOException {
		this(fileName, null, encoding, listener, ignoreVersion);
	}

	ArchiveReader(byte[] data, String encoding, ArchiveListener listener, boolean ignoreVersion) throws IOException {
		this(null, data, encoding, listener, ignoreVersion);
	}

	ArchiveReader(InputStream in, String encoding, ArchiveListener listener, boolean ignoreVersion) throws IOException {
		this(null, readAll(in), encoding, listener, ignoreVersion);
	}

	private ArchiveReader(String fileName, byte[] data, String encoding, ArchiveListener listener, boolean ignoreVersion)
			throws IOException {
		this.fileName = fileName;
		this.data = data;
		this.listener = listener;
		this.ignoreVersion = ignoreVersion;
		// A null, empty or unsupported encoding falls back to UTF-8 instead of failing.
		Charset cs = StandardCharsets.UTF_8;
		if (encoding != null && encoding.length() > 0 && Charset.isSupported(encoding)) {
			cs = Charset.forName(encoding);
		}
		this.charset = cs;
		reopen();
		readCentralDirectory();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	void setUsePlatformCompressionApi(boolean value) {
		usePlatformCompressionApi = value;
	}

	void setPassword(byte[] password) {
		this.password = password == null ? new byte[0] : password;
	}

	ZipEntryInfo getEntry(int index) {
		return entries[index];
	}

	/** Opens the archive file again after close; bytes in memory need no opening. */
	void reopen() throws IOException {
		if (fileName != null && file == null) {
			if (!new File(fileName).exists()) {
				throw new ArchiveException(111, "File not found: " + fileName + ".");
			}
			file = new RandomAccessFile(fileName, "r");
		}
	}

	void close() throws IOException {
		if (file != null) {
			file.close();
			file = null;
		}
	}

	/** Closes the archive and drops the bytes held in memory. */
	void release() throws IOException {
		close();
		data = null;
		entries = new ZipEntryInfo[0];
		entryCount = 0;
	}

	private long length() throws IOException {
		if (file != null) {
			return file.length();
		}
		if (data != null) {
			return data.length;
		}
		throw new ArchiveException(118, "The archive is not open.");
	}

	private void readFully(long position, byte[] buffer, int offset, int length) throws IOException {
		// Checks the whole range against the archive's length first, so a truncated or corrupt
		// offset fails with error 116 rather than a lower-level read error.
		if (position < 0 || position + length > length()) {
			throw new ArchiveException(116, "Unexpected end of archive.");
		}
		if (file != null) {
			file.seek(position);
			file.readFully(buffer, offset, length);
		} else {
			System.arraycopy(data, (int) position, buffer, offset, length);
		}
	}

	private static int u16(byte[] b, int p) {
		return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
	}

	private static long u32(byte[] b, int p) {
		// The final mask keeps the value unsigned, so 0xffffffff reads as 4294967295 and not -1.
		return (u16(b, p) | (long) u16(b, p + 2) << 16) & 0xffffffffL;
	}

	private static long u64(byte[] b, int p) {
		return u32(b, p) | u32(b, p + 4) << 32;
	}

	private void readCentralDirectory() throws IOException {
		long total = length();
		// The end record is 22 bytes followed by a comment of at most 65535 bytes, so it must lie
		// within this tail; a 1000-byte archive reads all 1000 bytes.
		int tail = (int) Math.min(total, 22 + 65535);
		byte[] end = new byte[tail];
		readFully(total - tail, end, 0, tail);
		int eocd = -1;
		// Scans backwards from the last position a 22-byte record can start at, so the record
		// nearest the end wins over signature bytes inside entry data.
		for (int p = tail - 22; p >= 0; p--) {
			if (u32(end, p) == 0x06054b50L) {
				eocd = p;
				break;
			}
		}
		if (eocd < 0) {
			throw new ArchiveException(116, "Not a zip archive: end of central directory not found.");
		}
		long count = u16(end, eocd + 10);
		long cdSize = u32(end, eocd + 12);
		long cdOffset = u32(end, eocd + 16);
		// Capped to the bytes actually present after the record, so a comment length that runs
		// past the file does not overrun the tail buffer.
		int commentLength = Math.min(u16(end, eocd + 20), tail - eocd - 22);
		comment = new String(end, eocd + 22, commentLength, charset);
		if (count == 0xffff || cdOffset == 0xffffffffL) {
			// Zip64: the locator just before the end record points at the Zip64 end record.
			long locator = total - tail + eocd - 20;
			byte[] loc = new byte[20];
			readFully(locator, loc, 0, 20);
			if (u32(loc, 0) != 0x07064b50L) {
				throw new ArchiveException(116, "Zip64 end of central directory locator not found.");
			}
			byte[] z = new byte[56];
			readFully(u64(loc, 8), z, 0, 56);
			// Offsets 32, 40 and 48 of the Zip64 end record hold the total entry count, the
			// directory size and its offset, replacing the 16- and 32-bit values.
			count = u64(z, 32);
			cdSize = u64(z, 40);
			cdOffset = u64(z, 48);
		}
		byte[] cd = new byte[(int) cdSize];
		readFully(cdOffset, cd, 0, (int) cdSize);
		entries = new ZipEntryInfo[(int) count];
		int p = 0;
		for (int i = 0; i < count; i++) {
			// Each central header is at least 46 fixed bytes; p advances past the variable name,
			// extra and comment, so a wrong length shows up here as a bad signature.
			if (p + 46 > cd.length || u32(cd, p) != 0x02014b50L) {
				throw new ArchiveException(116, "Corrupt central directory at entry " + i + ".");
			}
			ZipEntryInfo e = new ZipEntryInfo();
			e.versionNeeded = u16(cd, p + 6);
			e.flags = u16(cd, p + 8);
			e.method = u16(cd, p + 10);
			e.dosTime = u32(cd, p + 12);
			e.crc = u32(cd, p + 16);
			e.compressedSize = u32(cd, p + 20);
			e.size = u32(cd, p + 24);
			int nameLength = u16(cd, p + 28);
			int extraLength = u16(cd, p + 30);
			int entryCommentLength = u16(cd, p + 32);
			e.externalAttributes = u32(cd, p + 38);
			e.localHeaderOffset = u32(cd, p + 42);
			// Flag bit 0x800 marks names and comments as UTF-8, overriding the chosen charset for
			// that entry only.
			Charset names = (e.flags & 0x800) != 0 ? StandardCharsets.UTF_8 : charset;
			e.name = new String(cd, p + 46, nameLength, names);
			readExtra(e, cd, p + 46 + nameLength, extraLength);
			e.fileComment = new String(cd, p + 46 + nameLength + extraLength, entryCommentLength, names);
			e.lastModifiedTime = dosToJava(e.dosTime);
			// The low byte is the version times ten: 63 (6.3) is accepted, 64 fails with error 117
			// unless ignoreVersion is set.
			if (!ignoreVersion && (e.versionNeeded & 0xff) > 63) {
				throw new ArchiveException(117, "Entry " + e.name + " needs zip version " + (e.versionNeeded & 0xff) / 10.0 + ".");
			}
			entries[i] = e;
			p += 46 + nameLength + extraLength + entryCommentLength;
		}
		entryCount = entries.length;
	}

	private static void readExtra(ZipEntryInfo e, byte[] b, int start, int length) {
		int p = start;
		int end = start + length;
		// Each extra block is a 2-byte id and a 2-byte size followed by its data; a block whose
		// size runs past the field ends the scan.
		while (p + 4 <= end) {
			int id = u16(b, p);
			int size = u16(b, p + 2);
			int d = p + 4;
			if (d + size > end) {
				break;
			}
			if (id == 0x0001) {
				// Zip64 sizes and offset, present only for the fields that overflowed
				int q = d;
				// The Zip64 block holds only the fields set to 0xffffffff in the fixed header,
				// always in this order, so q advances only past the ones consumed.
				if (e.size == 0xffffffffL && q + 8 <= d + size) { e.size = u64(b, q); q += 8; }
				if (e.compressedSize == 0xffffffffL && q + 8 <= d + size) { e.compressedSize = u64(b, q); q += 8; }
				if (e.localHeaderOffset == 0xffffffffL && q + 8 <= d + size) { e.localHeaderOffset = u64(b, q); }
			} else if (id == 0x5455 && size >= 5) {
				// Extended timestamp: seconds since the epoch
				if ((b[d] & 1) != 0) {
					e.modTime = u32(b, d + 1) * 1000L;
				}
			} else if (id == 0x000a && size >= 32 && u16(b, d + 4) == 1) {
				// NTFS: 100-nanosecond ticks since 1601
				e.modTime = ntfsToJava(u64(b, d + 8));
				e.accessTime = ntfsToJava(u64(b, d + 16));
				e.createTime = ntfsToJava(u64(b, d + 24));
			} else if (id == 0x9901 && size >= 7) {
				e.aesStrength = b[d + 4] & 0xff;
				e.aesMethod = u16(b, d + 5);
			}
			p = d + size;
		}
	}

	private static long ntfsToJava(long ticks) {
		// Ticks of 100 ns divided by 10000 give milliseconds since 1601; subtracting the
		// milliseconds between 1601 and 1970 yields Java epoch time.
		return ticks / 10000L - 11644473600000L;
	}

	static long dosToJava(long dos) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Bits 25 to 31 are years after 1980, 21 to 24 the month (Calendar counts months from 0),
		// 16 to 20 the day; the low five bits hold seconds halved, so a value of 15 becomes 30
		// seconds.
		c.set((int) ((dos >> 25) & 0x7f) + 1980, (int) ((dos >> 21) & 0x0f) - 1, (int) ((dos >> 16) & 0x1f),
				(int) ((dos >> 11) & 0x1f), (int) ((dos >> 5) & 0x3f), (int) ((dos << 1) & 0x3e));
		return c.getTimeInMillis();
	}

	/**
	 * A stream of the entry's original bytes. A wrong password fails with error 105; a
	 * checksum mismatch at the end of the data fails with error 127.
	 */
	InputStream getInputStream(int index) throws IOException {
		ZipEntryInfo e = entries[index];
		byte[] local = new byte[30];
		readFully(e.localHeaderOffset, local, 0, 30);
		if (u32(local, 0) != 0x04034b50L) {
			throw new ArchiveException(116, "Local header of " + e.name + " not found.");
		}
		// The data starts after the local header's own name and extra lengths at offsets 26 and
		// 28, which may differ from those in the central directory.
		long start = e.localHeaderOffset + 30 + u16(local, 26) + u16(local, 28);
		long length = e.compressedSize;
		InputStream raw = rawStream(start, length);
		if (e.isEncrypted()) {
			if (e.method == 99) {
				throw new ArchiveException(105, "AES-encrypted entries cannot be read: " + e.name + ".");
			}
			if (password.length == 0) {
				throw new ArchiveException(105, "A password is required for " + e.name + ".");
			}
			byte[] header = new byte[12];
			readFully(start, header, 0, 12);
			int[] keys = EntryInputStream.initKeys(password);
			int check = 0;
			// Decrypting the header advances keys; only the last decrypted byte is kept for the
			// check, and the advanced keys are what the data stream must continue from.
			for (int i = 0; i < 12; i++) {
				check = EntryInputStream.decryptByte(keys, header[i]);
			}
			// With flag bit 3 set the CRC is not known when the header is written, so the check
			// byte comes from bits 8 to 15 of the DOS time instead of the CRC's top byte.
			int expected = (e.flags & 8) != 0 ? (int) (e.dosTime >> 8) & 0xff : (int) (e.crc >> 24) & 0xff;
			if (check != expected) {
				throw new ArchiveException(105, "Invalid password for " + e.name + ".");
			}
			// Skips the 12 header bytes already consumed, so the compressed length shrinks by 12
			// as well.
			raw = new EntryInputStream.Decrypting(rawStream(start + 12, length - 12), keys);
		}
		if (e.method != 0 && e.method != 8) {
			throw new ArchiveException(115, "Compression method " + e.method + " of " + e.name + " is not supported.");
		}
		return new EntryInputStream(raw, e.method == 8, e.crc, e.size, e.name);
	}

	private InputStream rawStream(long start, long length) throws IOException {
		if (file == null) {
			if (data == null) {
				throw new ArchiveException(118, "The archive is not open.");
			}
			return new ByteArrayInputStream(data, (int) start, (int) length);
		}
		final RandomAccessFile source = file;
		return new InputStream() {
			private long position = start;
			private final long end = start + length;

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (position >= end) {
					return -1;
				}
				int n = (int) Math.min(len, end - position);
				// Seeks before every read because the RandomAccessFile is shared by every open
				// entry stream, and each keeps its own position bounded by end.
				source.seek(position);
				n = source.read(b, off, n);
				if (n > 0) {
					position += n;
				}
				return n;
			}
		};
	}
}
