/*
 * Holds a byte sequence either in an in-memory ByteStack or in a RandomAccessFile. The file is
 * either a temporary one made in a given directory or an existing file opened read-only, and an
 * empty directory keeps the data in memory. writeByte appends in memory or writes at the file
 * pointer, and readByte advances position in memory or the file pointer otherwise. openInput and
 * openOutput wrap these in streams, and close deletes the file only when it is temporary.
 */
package TelveTra;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * SpoolableStream is a byte stream that can be located either in memory or
 * in a temporary file.
 *
 */

class SpoolableStream {

	private ByteStack memory = new ByteStack();
	private boolean inMemory = true;
	private TextBuffer2 directory = new TextBuffer2();
	private TextBuffer2 prefix = new TextBuffer2();
	private TextBuffer2 tempPath = new TextBuffer2();
	private RandomAccessFile file = null;
	/**
	 * Used only in memory mode; file mode reads through the file pointer and leaves this at 0.
	 */
	private long position = 0;
	private boolean isTempFile = false;

	public SpoolableStream(String dir, String prefix) throws IOException {
		directory.setValue(dir);
		this.prefix.setValue(prefix);
		// initTempFile chooses memory or a new temp file from dir, so construction may create a
		// file on disk.
		initTempFile();
	}
	/**
	 * Opens an existing file read-only; isTempFile stays false, so close leaves the file in place.
	 */
	public SpoolableStream(String localFileName) throws FileNotFoundException {
		inMemory = false;
		isTempFile = false;
		file = new RandomAccessFile(localFileName, "r");
	}

	public void rewind() throws IOException {
		position = 0;
		// In file mode the file pointer moves too, so the next read or write starts at byte 0.
		if (file != null) {
			file.seek(0);
		}
	}

	/**
	 * Memory drops its bytes and a temp file is truncated. A read-only file is closed and replaced
	 * by a new temp file, or by memory when no directory is set.
	 */
	public void reset() throws IOException {
		if (inMemory) {
			memory.clear();
			position = 0;
		} else if (isTempFile) {
			if (file != null) {
				file.setLength(0);
			}
		} else {
			if (file != null) {
				try {
					file.close();
					file = null;
				} catch(Exception ex) {
				}
			}
			initTempFile();	
		}
	}

	public void close() {
		memory.clear();
		position = 0;

		if (file != null) {
			try {
				file.close();

				if (isTempFile) {
					File removeFile = new File(tempPath.getValue());
					removeFile.delete();
				}
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * A read-only file is reported non-empty whatever its length; an unreadable temp file length
	 * counts as empty.
	 */
	public boolean isEmpty() {
		if (inMemory)
			return memory.size() == 0;
		else if (file == null)
			return true;
		else if (isTempFile) {
			try {
				return file.length() == 0;
			} catch (IOException ex) {
				return true;
			}
		}
		return false;
	}

	public void copyTo(ByteStack s) throws IOException {
		// Rewinding first makes every copy start at byte 0; reading 4096 bytes at a time continues
		// until read returns -1.
		rewind();
		InputStream in = openInput();
		byte[] buffer = new byte[4096];

		for (;;) {
			int length = in.read(buffer);

			if (length <= 0)
				break;

			s.append(buffer, 0, length);
		}
	}

	public void writeBytes(byte[] data, int offset, int length)
	throws IOException {
		// reset runs first, so each call replaces the content: two calls keep only the second
		// range.
		reset();
		OutputStream out = openOutput();
		out.write(data, offset, length);
	}

	public void writeAll(byte data[]) throws IOException {
		writeBytes(data, 0, data.length);
	}

	public void writeByte(int value) throws IOException {
		if (inMemory) {
			memory.appendValue(value,1);
		} else {
			file.write(value);
		}
	}

	public int readByte() throws IOException {
		int value = -1;

		if (inMemory) {
			if (position < memory.size()) {
				// Masking with 0xFF maps negative bytes to 0..255, so only the end of data yields
				// -1.
				value = ((int) memory.byteAt((int)position)) & 0xFF;
				position ++;
			}
		} else if (file != null) {
			value = file.read();
		}

		return value;
	}

	public long length() {
		if (inMemory) {
			return memory.size();
		} else if (file != null) {
			try {
				return file.length();
			}
			catch (IOException ioe) {}
		}
		// Also returned when the file length can't be read.
		return 0;
	}

	private void initTempFile() throws IOException {
		if (directory.length() == 0)
			inMemory = true;
		else {
			inMemory = false;
			isTempFile = true;

			// Without a prefix a fresh id is used, and tempPath is overwritten below with the
			// created file's real path.
			if (prefix.length() == 0) {
				prefix.setValue(UniqueIds.newId());
				tempPath.setValue(prefix.toString());
			}
			// createTempFile inserts a unique part between the prefix and the "as4temp" suffix;
			// the absolute path is kept so close can delete it.
			File f2 = File.createTempFile(prefix.toString(), "as4temp", new File(directory.toString()));
			file = new RandomAccessFile(f2, "rw");
			tempPath.setValue(f2.getAbsolutePath());
		}
	}

	/**
	 * setDirectory sets the directory for the temporary file.
	 */

	public void setDirectory(String value) {
		// Only affects temp files created later, which happens through reset.
		directory.setValue(value);
	}

	public OutputStream openOutput() {
		return new SpoolOutputStream(this);
	}

	public InputStream openInput() {
		return new SpoolInputStream(this);
	}

	class SpoolOutputStream extends OutputStream {

		private SpoolableStream spoolStream;

		public SpoolOutputStream(SpoolableStream spoolStream) {
			this.spoolStream = spoolStream;
		}

		@Override
		public void write(int b) throws IOException {
			// OutputStream's array writes fall back to this method one byte at a time, so
			// writeBytes goes through writeByte.
			spoolStream.writeByte(b);
		}
	}

	public long getPosition() {
		return position;
	}

	class SpoolInputStream extends InputStream {

		private SpoolableStream spoolStream;

		public SpoolInputStream(SpoolableStream spoolStream) {
			this.spoolStream = spoolStream;
		}

		@Override
		public int read() throws IOException {
			return spoolStream.readByte();
		}

		@Override
		public int available() throws IOException {
			// In memory mode this is the unread count; in file mode position stays 0, so it
			// reports the whole length, truncated to int.
			return (int) (spoolStream.length() - spoolStream.getPosition());
		}
	}
}
