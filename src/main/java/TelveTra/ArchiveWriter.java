/*
 * Writes a zip archive to an output stream, one entry at a time, then closes it with the central
 * directory and end record. addEntry compresses the whole entry in memory so the local header can
 * carry its CRC and sizes before the data, writes header and data, and appends the matching
 * central header to a buffer. written counts every byte sent, which gives each entry's local
 * header offset and the directory's offset. finish must be called once, after the last addEntry,
 * for the archive to be readable.
 */
package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes a zip archive to a stream: each entry is stored or deflated, optionally encrypted with
 * traditional PKWARE encryption, and written with its local header; finish writes the central
 * directory and the end record.
 */
class ArchiveWriter {

	private final OutputStream out;
	private final Charset charset;
	private final boolean utf8;
	private final ByteArrayOutputStream central = new ByteArrayOutputStream();
	private long written;
	private int count;

	/** An empty or unknown encoding writes the names in UTF-8 and marks them so. */
	ArchiveWriter(OutputStream out, String encoding) {
		this.out = out;
		boolean known = encoding != null && encoding.length() > 0 && Charset.isSupported(encoding);
		this.charset = known ? Charset.forName(encoding) : StandardCharsets.UTF_8;
		// When names are written in UTF-8, every entry gets flag bit 0x800 so readers decode them
		// as UTF-8.
		this.utf8 = charset.equals(StandardCharsets.UTF_8);
	}

	/**
	 * Writes one entry. A name ending in '/' is a directory and takes no data. Level 0 stores the
	 * data; 1 to 9 deflate it. The item receives the sizes, checksum, offset and method written.
	 */
	void addEntry(ArchiveItem item, InputStream data, int level, byte[] password) throws IOException {
		String name = item.getArchivedName();
		boolean directory = name.endsWith("/");
		CRC32 crc = new CRC32();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		long size = 0;
		// Method 0 stores and 8 deflates; directories and levels of 0 or below store, and levels
		// above 9 are capped to 9.
		int method = (directory || level <= 0) ? 0 : 8;
		if (!directory) {
			// The true argument gives raw deflate data without a zlib header or checksum, as zip
			// entries hold it.
			Deflater deflater = method == 8 ? new Deflater(Math.min(level, 9), true) : null;
			byte[] buffer = new byte[8192];
			byte[] packed = new byte[8192];
			int n;
			while ((n = data.read(buffer, 0, buffer.length)) > 0) {
				crc.update(buffer, 0, n);
				size += n;
				if (deflater == null) {
					body.write(buffer, 0, n);
				} else {
					deflater.setInput(buffer, 0, n);
					// Drains output until the deflater has taken the whole buffer, so the buffer
					// can be refilled on the next read.
					while (!deflater.needsInput()) {
						int m = deflater.deflate(packed);
						body.write(packed, 0, m);
					}
				}
			}
			if (deflater != null) {
				deflater.finish();
				while (!deflater.finished()) {
					int m = deflater.deflate(packed);
					body.write(packed, 0, m);
				}
				deflater.end();
			}
		}
		byte[] payload = body.toByteArray();
		int flags = utf8 ? 0x800 : 0;
		if (password != null && password.length > 0 && !directory) {
			// The stored CRC and size stay those of the plain data, while the compressed size
			// below includes the 12-byte encryption header.
			payload = encrypt(payload, password, crc.getValue());
			flags |= 1;
		}
		long dosTime = javaToDos(item.getLastModifiedTime() != 0 ? item.getLastModifiedTime() : System.currentTimeMillis());
		byte[] nameBytes = name.getBytes(charset);
		byte[] commentBytes = item.getFileComment().getBytes(charset);
		// The local header's offset is the byte count written so far, which the central header
		// records.
		long offset = written;

		ByteArrayOutputStream local = new ByteArrayOutputStream();
		u32(local, 0x04034b50L);
		u16(local, 20);
		u16(local, flags);
		u16(local, method);
		u32(local, dosTime);
		u32(local, crc.getValue());
		u32(local, payload.length);
		u32(local, size);
		u16(local, nameBytes.length);
		u16(local, 0);
		local.write(nameBytes);
		write(local.toByteArray());
		write(payload);

		u32(central, 0x02014b50L);
		u16(central, 20);
		u16(central, 20);
		u16(central, flags);
		u16(central, method);
		u32(central, dosTime);
		u32(central, crc.getValue());
		u32(central, payload.length);
		u32(central, size);
		u16(central, nameBytes.length);
		u16(central, 0);
		u16(central, commentBytes.length);
		u16(central, 0);
		u16(central, 0);
		// 0x10 is the MS-DOS directory attribute, set only for names ending in '/'.
		u32(central, directory ? 0x10 : 0);
		u32(central, offset);
		central.write(nameBytes);
		central.write(commentBytes);
		count++;

		item.setSize(size);
		item.setCompressedSize(payload.length);
		item.setCrc(crc.getValue());
		item.setOffset(offset);
		item.setCompressionMethod(method);
		item.setEncrypted((flags & 1) != 0);
	}

	/** Writes the central directory and the end record with the archive comment. */
	void finish(String comment) throws IOException {
		byte[] cd = central.toByteArray();
		byte[] commentBytes = (comment == null ? "" : comment).getBytes(charset);
		long cdOffset = written;
		write(cd);
		ByteArrayOutputStream end = new ByteArrayOutputStream();
		u32(end, 0x06054b50L);
		u16(end, 0);
		u16(end, 0);
		// The entry count is written twice, for this disk and in total, since the archive is a
		// single disk numbered 0.
		u16(end, count);
		u16(end, count);
		u32(end, cd.length);
		u32(end, cdOffset);
		u16(end, commentBytes.length);
		end.write(commentBytes);
		write(end.toByteArray());
		out.flush();
	}

	private void write(byte[] bytes) throws IOException {
		out.write(bytes, 0, bytes.length);
		written += bytes.length;
	}

	private static byte[] encrypt(byte[] payload, byte[] password, long crc) {
		int[] keys = EntryInputStream.initKeys(password);
		byte[] header = new byte[12];
		new SecureRandom().nextBytes(header);
		// The last header byte is the CRC's top byte, which the reader compares after decrypting
		// to detect a wrong password.
		header[11] = (byte) (crc >>> 24);
		byte[] result = new byte[12 + payload.length];
		for (int i = 0; i < result.length; i++) {
			int plain = (i < 12 ? header[i] : payload[i - 12]) & 0xff;
			// temp times (temp ^ 1), shifted down 8 bits, is the key-stream byte; the keys are
			// then updated with the plain byte, mirroring the reader's decryptByte.
			int temp = (keys[2] | 2) & 0xffff;
			result[i] = (byte) (plain ^ ((temp * (temp ^ 1)) >>> 8));
			EntryInputStream.updateKeys(keys, plain);
		}
		return result;
	}

	static long javaToDos(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Dates before 1980 are clamped to 1980 since the year field counts from there; seconds
		// are halved, so 14:30:45 stores 22 and reads back as 14:30:44.
		int year = Math.max(c.get(Calendar.YEAR), 1980);
		return ((long) (year - 1980) << 25) | ((long) (c.get(Calendar.MONTH) + 1) << 21)
				| ((long) c.get(Calendar.DAY_OF_MONTH) << 16) | ((long) c.get(Calendar.HOUR_OF_DAY) << 11)
				| ((long) c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
	}

	private static void u16(ByteArrayOutputStream b, int v) {
		// Writes the low byte first, the little-endian order of every zip field.
		b.write(v & 0xff);
		b.write((v >>> 8) & 0xff);
	}

	private static void u32(ByteArrayOutputStream b, long v) {
		u16(b, (int) (v & 0xffff));
		u16(b, (int) ((v >>> 16) & 0xffff));
	}
}
