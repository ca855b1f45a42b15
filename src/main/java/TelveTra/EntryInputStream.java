/*
 * Reads one zip entry's data, either straight from the archive stream or through a raw Inflater
 * refilled from an 8192-byte buffer, updating a CRC-32 and a byte count as bytes are returned; at
 * end of data both must equal the expected values. Static helpers give traditional PKWARE
 * decryption: initKeys seeds three keys from the password, and Decrypting decrypts each byte read
 * through it with those keys, which change as bytes pass, so bytes must go through one key array
 * in order.
 */
package TelveTra;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The data of one zip entry: stored or inflated from the archive's bytes, counted and checked
 * against the entry's CRC-32 at its end (error 127 on a mismatch).
 */
class EntryInputStream extends InputStream {

	private final InputStream raw;
	private final Inflater inflater;
	private final byte[] input = new byte[8192];
	private final CRC32 crc = new CRC32();
	private final long expectedCrc;
	private final long expectedSize;
	private final String name;
	private long count;
	private boolean eof;

	EntryInputStream(InputStream raw, boolean deflated, long expectedCrc, long expectedSize, String name) {
		this.raw = raw;
		// Inflater(true) expects raw deflate data with no zlib header or trailer.
		this.inflater = deflated ? new Inflater(true) : null;
		this.expectedCrc = expectedCrc;
		this.expectedSize = expectedSize;
		this.name = name;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n;
		while ((n = read(one, 0, 1)) == 0) {
			// an inflater may return no bytes while it takes more input
		}
		return n < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// After end of data verify has already run once; later reads give -1 without checking
		// again.
		if (eof) {
			return -1;
		}
		if (len == 0) {
			return 0;
		}
		int n;
		if (inflater == null) {
			n = raw.read(b, off, len);
		} else {
			n = inflate(b, off, len);
		}
		// The CRC and size check runs only when end is reached, so a reader that stops early gets
		// no check.
		if (n < 0) {
			eof = true;
			verify();
			return -1;
		}
		crc.update(b, off, n);
		count += n;
		return n;
	}

	private int inflate(byte[] b, int off, int len) throws IOException {
		try {
			while (true) {
				int n = inflater.inflate(b, off, len);
				if (n > 0) {
					return n;
				}
				if (inflater.finished()) {
					return -1;
				}
				// No dictionary is ever set here, so a stream that asks for one is treated as
				// corrupt (error 116).
				if (inflater.needsDictionary()) {
					throw new ArchiveException(116, "Corrupt deflate data in " + name + ".");
				}
				if (inflater.needsInput()) {
					int r = raw.read(input, 0, input.length);
					// Input running out before the deflate stream finishes means a truncated
					// archive.
					if (r <= 0) {
						throw new ArchiveException(156, "Unexpected EOF in archive.");
					}
					inflater.setInput(input, 0, r);
				}
			}
		} catch (DataFormatException e) {
			throw new ArchiveException(e, 116, "Corrupt deflate data in " + name + ": " + e.getMessage());
		}
	}

	private void verify() {
		if (count != expectedSize || crc.getValue() != expectedCrc) {
			throw new ArchiveException(127, "The CRC checksum is incorrect.");
		}
	}

	@Override
	public void close() throws IOException {
		if (inflater != null) {
			// end frees the Inflater's native memory; the archive stream beneath is closed too.
			inflater.end();
		}
		raw.close();
	}

	/** The three keys of traditional PKWARE encryption after taking the password. */
	static int[] initKeys(byte[] password) {
		int[] keys = { 305419896, 591751049, 878082192 };
		for (byte p : password) {
			updateKeys(keys, p & 0xff);
		}
		return keys;
	}

	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int c = i;
			for (int k = 0; k < 8; k++) {
				// Table for the reflected CRC-32 polynomial, one entry per byte value.
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[i] = c;
		}
	}

	static void updateKeys(int[] keys, int plain) {
		keys[0] = CRC_TABLE[(keys[0] ^ plain) & 0xff] ^ (keys[0] >>> 8);
		// The multiply wraps modulo 2^32, as int overflow does in Java.
		keys[1] = (keys[1] + (keys[0] & 0xff)) * 134775813 + 1;
		keys[2] = CRC_TABLE[(keys[2] ^ (keys[1] >>> 24)) & 0xff] ^ (keys[2] >>> 8);
	}

	/** Decrypts one byte and moves the keys on; returns the plain byte. */
	static int decryptByte(int[] keys, byte cipher) {
		// temp is the low 16 bits of key 2 with bit 1 set; the key byte is bits 8 to 15 of temp
		// times (temp xor 1).
		int temp = (keys[2] | 2) & 0xffff;
		int plain = ((cipher & 0xff) ^ ((temp * (temp ^ 1)) >>> 8)) & 0xff;
		// Keys move on with the plain byte, not the cipher byte, so each byte depends on every one
		// before it.
		updateKeys(keys, plain);
		return plain;
	}

	/** Decrypts the bytes of an entry read through it. */
	static class Decrypting extends FilterInputStream {

		private final int[] keys;

		Decrypting(InputStream in, int[] keys) {
			super(in);
			this.keys = keys;
		}

		@Override
		public int read() throws IOException {
			int c = in.read();
			return c < 0 ? -1 : decryptByte(keys, (byte) c);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = in.read(b, off, len);
			// At end n is -1, the loop does nothing and -1 passes through.
			for (int i = 0; i < n; i++) {
				b[off + i] = (byte) decryptByte(keys, b[off + i]);
			}
			return n;
		}
	}
}
