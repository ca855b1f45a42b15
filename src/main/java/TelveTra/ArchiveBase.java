package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Base of the multi-file archivers: it keeps one ArchiveItem per entry, extracts the entries that
 * match a file specification through the subclass's reader hooks, and compresses the items into
 * a new zip archive written to a file, a caller stream or the listener.
 */
abstract class ArchiveBase extends AbstractArchiver {

	/** One ArchiveItem per entry, in archive order. */
	protected Vector items = new Vector();

	/** Where compressed bytes go while compressing: the archive file or the caller's stream. */
	protected OutputStream outputTarget = null;

	/** The caller's stream to read the archive from, if any. */
	protected InputStream sourceStream = null;

	/** Directory extracted files go to, ending with a separator unless empty. */
	protected String extractDirectory = "";

	/** False when entries go only to per-item streams or the listener. */
	protected boolean extractToDisk = true;

	/** True to leave the extracted files' times as the file system set them. */
	protected boolean skipFileInfo = false;

	protected ArchiveBase(Object source) {
		super(source);
	}

	public abstract Vector getItems();

	protected abstract void addItem();

	public abstract void readArchiveInfo() throws ArchiveException;

	protected abstract void applyPassword(int index) throws ArchiveException;

	protected abstract void openArchive() throws IOException, ArchiveException;

	protected abstract void closeArchive() throws IOException;

	protected abstract void extractEntry(int index) throws ArchiveException;

	protected abstract void cleanup() throws IOException;

	@Override
	public abstract void addData(byte[] data, int offset, int length);

	@Override
	public void writeBytes(byte[] data, int offset, int length) {
		addData(data, offset, length);
	}

	@Override
	public void setInputStream(InputStream inputStream) {
		super.setInputStream(inputStream);
		sourceStream = inputStream;
	}

	public void setExtractDirectory(String directory) {
		// A null or empty directory stays empty, so extracted files land relative to the working
		// directory. Example: "out" becomes "out" plus the separator.
		String dir = directory == null ? "" : toNativeSeparators(directory);
		if (dir.length() > 0 && dir.charAt(dir.length() - 1) != separatorChar) {
			dir = dir + separatorChar;
		}
		extractDirectory = dir;
	}

	/** Whether compressed or extracted data is passed to the listener's data events. */
	public boolean isWriteToProgressEvent() {
		return isStreaming();
	}

	public void setWriteToProgressEvent(boolean value) {
		setStreaming(value);
	}

	/** True when the Java platform's inflater and deflater can be used. */
	protected boolean isPlatformCompressionSupported() {
		try {
			// Nowrap mode, meaning raw deflate. end frees the native memory, and catching
			// Throwable also covers linkage errors.
			new java.util.zip.Inflater(true).end();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	protected String handleProperty(OptionKey option) throws ArchiveException {
		return accessOption(option);
	}

	protected String accessOption(OptionKey option) throws ArchiveException {
		return super.handleProperty(option);
	}

	/** The name an entry keeps inside the archive, with '/' separators. */
	protected String formatArchivedName(String name) {
		// Backslashes become '/'; every other character is kept.
		return name.replace('\\', '/');
	}

	/** The relative local path an entry is extracted to, with native separators. */
	protected String formatFileName(String name) {
		return toNativeSeparators(name.replace('\\', '/'));
	}

	/**
	 * Extracts every entry whose archived name matches the specification, where '*' stands for
	 * any text and '?' for one character; several specifications are separated by '|'.
	 */
	public void extract(String fileSpec) throws ArchiveException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		// The archive is read only when no items are known yet.
		if (items.isEmpty()) {
			readArchiveInfo();
		}
		Pattern pattern = toPattern(fileSpec);
		aborted = false;
		bytesDone = 0;
		// Whatever happens, the finally block sets state back to 0.
		state = 3;
		try {
			openArchive();
			// An abort takes effect between entries, never in the middle of one.
			for (int i = 0; i < items.size() && !aborted; i++) {
				ArchiveItem item = (ArchiveItem) items.get(i);
				if (pattern.matcher(item.getArchivedName()).matches()) {
					// Each matching entry gets its password before it is extracted.
					applyPassword(i);
					extractEntry(i);
					notifyStep(i);
				}
			}
		} catch (IOException e) {
			handleError(e);
		} finally {
			try {
				// Runs even after a failure, so the reader is always closed.
				closeArchive();
			} catch (IOException e) {
				// the entries are written; a failure to close the reader loses nothing
			}
			state = 0;
		}
	}

	public void extractAll() throws ArchiveException {
		extract("*");
	}

	private Pattern toPattern(String fileSpec) {
		StringBuilder regex = new StringBuilder();
		// A null or empty specification means "*". Parts are trimmed and joined as alternatives.
		for (String part : unescapeBrackets(fileSpec == null || fileSpec.length() == 0 ? "*" : fileSpec).split("\\|")) {
			if (regex.length() > 0) {
				regex.append('|');
			}
			for (char c : part.trim().toCharArray()) {
				if (c == '*') {
					regex.append(".*");
				} else if (c == '?') {
					regex.append('.');
				} else {
					// Every character other than '*' and '?' is matched literally.
					regex.append(Pattern.quote(String.valueOf(c)));
				}
			}
		}
		// matches() needs the whole name to match, so "a?.txt" matches "ab.txt" but not
		// "ab.txt.bak". DOTALL lets the wildcards match line breaks too.
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}

	/**
	 * Writes one entry's data to its local file under the extract directory, creating the
	 * missing directories, or to the given stream. Returns false when nothing was written.
	 */
	protected boolean writeEntry(String fileName, String archivedName, InputStream in, long time, int index,
			OutputStream out) throws IOException, ArchiveException {
		// The path stays empty when the file name is empty, or when nothing goes to disk and no
		// stream is given.
		String path = (extractToDisk || out != null) && fileName.length() > 0 ? extractDirectory + fileName : "";
		if (out == null && path.length() > 0) {
			// Directories are created only when the entry is written to a file.
			ensureParentDirs(path);
		}
		return extractStream(path, archivedName, in, time, index, false, out);
	}

	/** Gives an extracted file the entry's modification time. */
	protected void applyFileInfo(File file, long fileTime) {
		// A time of 0 or less leaves the file's time unchanged.
		if (fileTime > 0) {
			file.setLastModified(fileTime);
		}
	}

	protected void handleError(Exception e) throws ArchiveException {
		throwError(e);
	}

	/**
	 * Passes a block of output on: to the target stream, and to the listener when streaming.
	 */
	protected void writeData(byte[] data, int length, String name, OutputStream target) {
		try {
			if (target != null) {
				target.write(data, 0, length);
			}
		} catch (IOException e) {
			throwError(e);
		}
		// position advances for every block, whether or not there is a target stream.
		position += length;
		if (streaming) {
			reportProgress(data, length, name, bytesDone);
		}
	}

	/**
	 * Compresses the items into a zip archive: each item's caller stream or local file is written
	 * under its archived name (the local file name when that is empty). The archive goes to the
	 * output stream, else to the archive file, and to the listener when streaming.
	 */
	public void compress() throws ArchiveException {
		try {
			prepareOutput();
		} catch (IOException e) {
			handleError(e);
		}
		state = 2;
		position = 0;
		FileOutputStream file = null;
		try {
			// A caller stream comes before the archive file. With neither, output reaches only the
			// listener.
			if (outputStream != null) {
				outputTarget = outputStream;
			} else if (!archiveName.equals("")) {
				file = new FileOutputStream(archiveName);
				outputTarget = file;
			} else {
				outputTarget = null;
			}
			totalBytes = 0;
			for (int i = 0; i < items.size(); i++) {
				ArchiveItem item = (ArchiveItem) items.get(i);
				// Only local files are counted, because the length of a caller stream isn't known
				// in advance.
				if (item.getInputStream() == null && item.getFileName().length() > 0) {
					totalBytes += new File(item.getFileName()).length();
				}
			}
			OutputStream sink = new OutputStream() {
				@Override
				public void write(int b) {
					addData(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					// A block that starts partway into the array is copied, so addData always
					// receives offset 0.
					addData(off == 0 ? b : Arrays.copyOfRange(b, off, off + len), 0, len);
				}
			};
			ArchiveWriter writer = new ArchiveWriter(sink, encoding);
			for (int i = 0; i < items.size() && !aborted; i++) {
				compressItem(writer, (ArchiveItem) items.get(i));
				notifyStep(i);
			}
			writer.finish("");
			if (file != null) {
				file.close();
				file = null;
				if (aborted && deleteOnAbort) {
					// The partial file is deleted only after it has been closed.
					new File(archiveName).delete();
				}
			} else if (outputStream != null && closeStreamAfterCompress) {
				// A caller stream is closed only when closeStreamAfterCompress asks for it.
				outputStream.close();
			}
		} catch (Exception e) {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException ignore) {
				// the original error is the one reported
			}
			// state is reset before handleError runs, since that call may throw.
			state = 0;
			handleError(e);
		} finally {
			outputTarget = null;
			state = 0;
		}
	}

	private void compressItem(ArchiveWriter writer, ArchiveItem item) throws IOException {
		String local = item.getFileName();
		File localFile = local.length() > 0 ? new File(local) : null;
		if (item.getArchivedName().length() == 0) {
			// With no archived name, the local file's name is used, plus a trailing '/' for a
			// directory.
			String name = toArchiveSeparators(getFileName(local));
			item.setArchivedName(localFile != null && localFile.isDirectory() ? name + "/" : name);
		}
		// The local file's time is used only when the item has no time of its own.
		if (item.getLastModifiedTime() == 0 && localFile != null && localFile.exists()) {
			item.setLastModifiedTime(localFile.lastModified());
		}
		InputStream in = item.getInputStream();
		boolean opened = false;
		if (in == null) {
			// Directory entries and items without a local file are written with no data.
			if (localFile == null || item.getArchivedName().endsWith("/")) {
				in = new ByteArrayInputStream(new byte[0]);
			} else {
				in = new FileInputStream(localFile);
				opened = true;
			}
		}
		try {
			// A negative item level falls back to the archiver's level.
			int level = item.getCompressionLevel() >= 0 ? item.getCompressionLevel() : compressionLevel;
			String password = item.getPassword();
			// Uses the archive encoding when it is supported, otherwise the platform default
			// charset.
			byte[] passwordBytes = encoding.length() > 0 && Charset.isSupported(encoding)
					? password.getBytes(encoding) : password.getBytes();
			InputStream counted = new java.io.FilterInputStream(in) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					int n = super.read(b, off, len);
					if (n > 0) {
						bytesDone += n;
						// When streaming, progress is reported with the data in writeData instead.
						if (!streaming) {
							reportProgress(null, 0, item.getArchivedName(), bytesDone);
						}
					}
					return n;
				}
			};
			writer.addEntry(item, counted, level, passwordBytes);
		} finally {
			// Closes only the file opened here; a caller's stream is left open.
			if (opened) {
				in.close();
			}
		}
	}

	/** Closes what an unfinished operation left open. */
	@Override
	protected void finish() throws IOException {
		cleanup();
	}

	/** Drops the items and the extraction settings. */
	public void reset() throws ArchiveException {
		// Clears the caller's streams and the archive name along with the items.
		resetState();
		items.clear();
		extractDirectory = "";
		extractToDisk = true;
		skipFileInfo = false;
		sourceStream = null;
		inputStream = null;
		outputStream = null;
		setArchiveName("");
	}
}
