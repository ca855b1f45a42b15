/*
 * Reads bytes from one backend chosen by the constructor: a RandomAccessFile, an in-memory byte
 * array or an InputStream. Every method checks the file first, then the stream, then falls back to
 * the array. For streams the position is tracked by hand in streamPos, and seeking is emulated by
 * rewinding and skipping. measureStream can cache the total length for length().
 */
package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class MultiSourceReader {
	private RandomAccessFile file = null;
	private byte[] bytes = null;
	/**
	 * Cursor into bytes, used only by the array backend.
	 */
	private int pos = 0;
	private InputStream stream = null;
	private long streamPos = 0;
	/**
	 * Stays -1 until measureStream stores a count; length() uses it only when it is positive.
	 */
	private long streamLength = -1;

	public MultiSourceReader(String filename, String mode) throws IOException {
		file = new RandomAccessFile(filename, mode);
	}

	public MultiSourceReader(File file, String mode) throws IOException {
		this.file = new RandomAccessFile(file, mode);
	}

	public MultiSourceReader(byte[] bytes) throws IOException {
		this.bytes = CryptoUtil.copy(bytes);
	}

	public MultiSourceReader(InputStream stream) throws IOException {
		this.stream = stream;
	}

	public boolean isFile() {
		return (file != null);
	}

	/**
	 * Returns 0 to 255, or -1 at the end of input; the stream branch counts only bytes actually
	 * read.
	 */
	public int readUnsigned() throws IOException {
		if (file != null) {
			return file.read();
		}

		if (stream != null) {
			int val = stream.read();
			if (val > -1)
				streamPos++;
			return val;
		}

		if (pos >= bytes.length) {
			return -1;
		}

		return bytes[pos++] & 0xFF;
	}

	public int readInto(byte[] buffer, int start, int len) throws IOException {
		if (file != null) {
			return file.read(buffer, start, len);
		}

		if (stream != null) {
			int cnt = stream.read(buffer, start, len);
			
			if (cnt > 0)
				streamPos += cnt;

			return cnt;
		}

		if (pos >= bytes.length) {
			return -1;
		}

		// The length is clamped to what remains. Example: 10 bytes, pos 8 and len 5 copy 2 bytes
		// and leave pos at 10; the next call returns -1.
		if (len > (bytes.length - pos)) {
			len = bytes.length - pos;
		}

		System.arraycopy(bytes, pos, buffer, start, len);
		pos += len;
		return len;
	}

	public int readBytes(byte[] buffer) throws IOException {
		return readInto(buffer, 0, buffer.length);
	}

	public long position() throws IOException {
		if (file != null) {
			return file.getFilePointer();
		}

		if (stream != null) {
			return streamPos;
		}

		return pos;
	}

	public void seek(long pos) throws IOException {
		if (file != null) {
			file.seek(pos);

		} else if (stream != null) {
			// Rewinds first, with reset() when marks are supported and otherwise with a backward
			// skip of streamPos that must succeed in full, and then skips forward to the target.
			if (stream.markSupported()) {
				stream.reset();
			} else if ((stream.skip(-streamPos) != -streamPos))
				throw new ArchiveException(130, "The specified stream does not support seeking.");
			stream.skip(pos);
			streamPos = pos;

		} else {
			// A pos equal to bytes.length is allowed and places the reader at the end.
			if (pos < 0 || pos > bytes.length) {
				throw new IOException("Array index out of bounds.");
			}

			this.pos = (int)pos;
		}
	}

	public long length() throws IOException {
		if (file != null) {
			return file.length();
		}

		if (stream != null) {
			if (streamLength > 0) {
				return streamLength;
			}
			return streamPos + stream.available(); // could be incorrect for some streams
		}

		return bytes.length;
	}

	public void measureStream() throws IOException {
		if (stream != null) {
			long pos = streamPos;
			long avail;
			long bytes;

			// Skips through everything available to count it. Example: streamPos 10 with 90 more
			// bytes gives streamLength 100, then skip(-90) goes back toward 10; a
			// ByteArrayInputStream is reset instead.
			while (stream.available() > 0) {
				avail = stream.available();
				bytes = stream.skip(avail);

				if (bytes <= 0)
					break;

				pos += bytes;
			}

			streamLength = pos;

			if (stream instanceof ByteArrayInputStream) {
				stream.reset();

			} else {
				stream.skip(streamPos - pos);
			}
		}
	}

	public void close() throws IOException {
		// Only the file is closed; a supplied stream is not closed here.
		if (file != null) {
			file.close();
		}
	}

	public byte readByte() throws IOException {
		if (file != null) {
			return file.readByte();
		}

		if (stream != null) {
			int val = stream.read();

			if (val > -1)
				streamPos++;

			return (byte)val;
		}

		// Unlike readUnsigned, the array branch throws at the end instead of returning -1.
		if (pos == bytes.length) {
			throw new IOException("End of input reached.");
		}

		return bytes[pos++];
	}
}
