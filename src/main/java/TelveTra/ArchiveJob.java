package TelveTra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Archive job that reads entry info from a file, a stream or in-memory bytes, keeps one
 * ArchiveItem per entry in the shared items vector, and extracts entries back to disk or to a
 * per-item output stream.
 */
public class ArchiveJob extends ArchiveBase implements ArchiveOptions {

	/**
	 * The reader for the current archive.
	 */
	protected ArchiveReader archive;

	/**
	 * In-memory archive data.
	 */
	private byte[] archiveData = (byte[]) null;

	/**
	 * The archive comment.
	 */
	protected String archiveComment = "";

	/**
	 * Value of the markastext option.
	 */
	boolean markAsText = false;

	/**
	 * Value of the enablestreamingencryption option.
	 */
	boolean enableStreamingEncryption = false;


	/**
	 * Value of the aesgenerateuniquekeys option, passed on to every item.
	 */
	boolean aesGenerateUniqueKeys = false;

	/**
	 * Whether the archive reader ignores version info.
	 */
	private boolean ignoreVersion = false;

	/**
	 * Whether we should use the file modified byte or not.
	 */
	private boolean useFileModifiedByte = false;

	/**
	 * Whether we should inherit permissions or not.
	 */
	private boolean inheritPermissions = false;

	/**
	 * The password passed on to every item.
	 */
	private String password = "";

	/**
	 * The last error code.
	 */
	private int lastError = 0;

	/**
	 * Starting offset of the archive inside some other file.
	 */
	private long startingOffset = 0;

	/**
	 * The method of compression to use.
	 */
	private int compressionMethod = 0;

	/**
	 * The size of the sub allocator for ppm compression
	 */
	private int subAllocSize = 64;

	/**
	 * The maximum model order for ppm compression
	 */
	private int maximumModelOrder = 16;

	/**
	 * The compression block size.
	 */
	private int blockSize = 9;

	/**
	 * The default compression method to use.
	 */
	private static int DEFAULT_COMPRESSION_METHOD = 0;

	/**
	 * Kept next to the default compression method; nothing in this class reads it.
	 */
	private static int DEFAULT_BLOCK_OPTION = 1;

	/**
	 * Whether the archive will close after compressing.
	 */
	private boolean closeArchiveAfterCompress = true;

	/**
	 * The default compression method.
	 */
	private int defaultCompressionMethod = DEFAULT_COMPRESSION_METHOD;

    /**
     * If true, force zip 64.
     */
    private boolean forceZip64Format = false;

	/**
	 * If true, IBM437 is used when no encoding is set.
	 */
	private boolean useIbm437AsDefaultEncoding = true;

	/**
	 * Flag to indicate if the archive has been loaded.
	 */
	private boolean archiveLoaded = false;

    /**
     * Value of the EnableDeleteFileEvents option.
     */
    private boolean enableDeleteFileEvents = false;

	/**
	 * Whether the archive reader uses the platform compression API.
	 */
	private boolean usePlatformCompressionApi = isPlatformCompressionSupported();

	/**
	 * Kept for writing archives; nothing in this class assigns it.
	 */
	ArchiveWriter archiveBuilder = null;



	/**
	 * Passes the given data on, together with the archive name.
	 *
	 * @param data   The data being sent
	 * @param offset The offset to start adding at (not used).
	 * @param length The number of bytes to add
	 */
	@Override
	public void addData(byte data[], int offset, int length) {
		// The offset argument is ignored, so callers must pass data that starts at index 0; length
		// bytes go to the archive name and output target.
		writeData(data, length, archiveName, outputTarget);
	}

	/**
	 * Sets the starting offset for archives embedded in other files.
	 *
	 * @param startingOffset the starting offset in bytes.
	 * @throws ArchiveException thrown if the file is being used.
	 */
	public void setStartingOffset(long startingOffset)
		throws ArchiveException {
		this.startingOffset = startingOffset;
	}

	/**
	 * Returns the starting offset for archive embedded inside of some other file.
	 *
	 * @return the starting offset. 0 is the default.
	 */
	public long getStartingOffset() {
		return startingOffset;
	}

	/**
	 * Sets the password and passes it on to every item.
	 *
	 * @param p The password to use.
	 * @throws ArchiveException thrown if the password cannot be set.
	 */
	public void setPassword(String p)
		throws ArchiveException {
		// A null password is stored as an empty string, so later equals("") checks never meet
		// null.
		password = p == null ? "" : p;
		// Items loaded before this call get the new password at once; items loaded later get it
		// from loadEntries.
		for (int i = 0; i < items.size(); i++) {
			((ArchiveItem) items.get(i)).setPassword(password);
		}
	}

	/**
	 * Whether the archive will close after compressing.
	 *
	 * @return true for closing the archive after compress. Default is true.
	 */
	public boolean isCloseArchiveAfterCompress() {
		return closeArchiveAfterCompress;
	}

	/**
	 * Sets whether or not to close the archive after compressing.
	 *
	 * @param closeArchiveAfterCompress Set to true to close the archive after compress.
	 *                                  Default is true.
	 */
	public void setCloseArchiveAfterCompress(boolean closeArchiveAfterCompress) {
		this.closeArchiveAfterCompress = closeArchiveAfterCompress;
	}

	/**
	 * Returns the compression method currently being used.
	 *
	 * @return the compression method.
	 */
	public int getCompressionMethod() {
		return compressionMethod;
	}

	/**
	 * Sets the compression method to use.
	 *
	 * @param compressionMethod the compression method to use.
	 */
	public void setCompressionMethod(int compressionMethod) {
		this.compressionMethod = compressionMethod;
	}

	/**
	 * Returns the suballoc size
	 *
	 * @return The suballoc size for ppm compression
	 */
	public int getSubAllocSize() {
		return subAllocSize;
	}

	/**
	 * Sets the suballoc size
	 *
	 * @param subAllocSize The size of the ppm sub allocator.
	 */
	public void setSubAllocSize(int subAllocSize) {
		this.subAllocSize = subAllocSize;
	}

	/**
	 * Returns the maximum model order
	 *
	 * @return The maximum model order for ppm compression
	 */
	public int getMaximumModelOrder() {
		return maximumModelOrder;
	}

	/**
	 * Sets the maximum model order
	 *
	 * @param maximumModelOrder The maximum model level for ppm compression
	 */
	public void setMaximumModelOrder(int maximumModelOrder) {
		this.maximumModelOrder = maximumModelOrder;
	}

	/**
	 * Sets the last error.
	 * Used Internally
	 */
	public void setLastError(int le) {
		lastError = le;
	}

	/**
	 * Sets the archive comment.
	 *
	 * @param comment The comment to use.
	 * @throws ArchiveException thrown if the archive is in use.
	 */
	public void setArchiveComment(String comment)
		throws ArchiveException {
		if (comment == null) comment = "";
		archiveComment = comment;
	}

	/**
	 * Returns the list of items shared with the base class.
	 */
	@Override
	public Vector getItems() {
		return items;
	}

	/**
	 * Adds an entry to the base class's vector of items.
	 */
	@Override
	protected void addItem() {
		items.add(new SettingsCopy());
	}

	/**
	 * Returns a byte array version of the password.
	 */
	private byte[] toBytes(String strPassword)
		throws ArchiveException {
		// An empty password gives a zero-length array rather than encoded bytes.
		if (strPassword.equals("")) return new byte[0];
		// With no encoding set, the password bytes come from the default conversion, not from the
		// IBM437 fallback used for entry names.
		if (encoding.equals("")) return CryptoUtil.toDefaultBytes(strPassword);
		else return CryptoUtil.toBytes(strPassword, encoding);
	}

	/**
	 * Sets the markAsText property.
	 */
	public void setMarkAsText(boolean newValue) {
		markAsText = newValue;
	}

	/**
	 * Returns the current value of the markAsText property.
	 */
	public boolean isMarkAsText() {
		return markAsText;
	}

	/**
	 * Sets the enableStreamingEncryption property.
	 */
	public void setEnableStreamingEncryption(boolean newValue) {
		enableStreamingEncryption = newValue;
	}

	/**
	 * Returns the enableStreamingEncryption property.
	 */
	public boolean isEnableStreamingEncryption() {
		return enableStreamingEncryption;
	}

	/**
	 * Sets the aesGenerateUniqueKeys property and passes it on to every item.
	 */
	public void setAesGenerateUniqueKeys(boolean value) {
		aesGenerateUniqueKeys = value;
		// Pushed to existing items the same way the password is, so changing it after loading
		// takes effect for every entry.
		for (int i = 0; i < items.size(); i++) {
			((ArchiveItem) items.get(i)).setAesGenerateUniqueKeys(value);
		}
	}

	/**
	 * Returns the aesGenerateUniqueKeys property.
	 */
	public boolean isAesGenerateUniqueKeys() {
		return aesGenerateUniqueKeys;
	}

	/**
	 * Sets the name of the archive to use and drops any in-memory archive data.
	 *
	 * @param archiveName The name of the archive to use.
	 * @throws ArchiveException Thrown when the archive is in use or the file cannot be
	 *                          opened.
	 */
	@Override
	public void setArchiveName(String archiveName)
		throws ArchiveException {
		super.setArchiveName(archiveName);
		// Clearing the in-memory bytes makes readArchiveInfo open the named file; if both stayed
		// set, the in-memory data would win.
		archiveData = null;
	}

	/**
	 * <p>Sets or gets the value of the specified property. Used internally
	 *
	 * @param optionKey The optionKey that identifies the property to set.
	 * @return The value of the property.
	 * @throws ArchiveException
	 */
	@Override
	protected String accessOption(OptionKey optionKey)
		throws ArchiveException {

		// Each branch either returns the value as a string (get) or applies the value and falls
		// through to the empty-string return (set); unknown keys go to the base class.
		if (optionKey.matches("StartingOffset")) {

			if (optionKey.isGet()) return "" + getStartingOffset();
			else {
				setStartingOffset(optionKey.getLong());
			}
		} else if (optionKey.matches("markastext")) {
			if (optionKey.isGet()) return "" + isMarkAsText();
			else {
				setMarkAsText(optionKey.getBoolean());
			}
		} else if (optionKey.matches("writetoprogressevent")) {
			if (optionKey.isGet()) return "" + isWriteToProgressEvent();
			else {
				setWriteToProgressEvent(optionKey.getBoolean());
			}
		} else if (optionKey.matches("enablestreamingencryption")) {
			if (optionKey.isGet()) return "" + isEnableStreamingEncryption();
			else {
				setEnableStreamingEncryption(optionKey.getBoolean());
			}
		} else if (optionKey.matches("aesgenerateuniquekeys")) {
			if (optionKey.isGet()) return "" + isAesGenerateUniqueKeys();
			else {
				setAesGenerateUniqueKeys(optionKey.getBoolean());
			}
		} else if (optionKey.matches("ignoreversion")) {
			if (optionKey.isGet()) return "" + ignoreVersion;
			else {
				ignoreVersion = optionKey.getBoolean();
			}
		} else if (optionKey.matches("Files.CompressionLevel")) {
			// A get with an index past the end falls into the set branch, so items.get raises an
			// index error instead of returning a value.
			if (optionKey.isGet() && optionKey.getIndex() < items.size()) {
				return "" + ((SettingsCopy) items.get(optionKey.getIndex())).getCompressionLevel();
			} else {
				((SettingsCopy) items.get(optionKey.getIndex())).setCompressionLevel(optionKey.getInt());
			}
		} else if (optionKey.matches("Files.Salt")) {
			if (optionKey.isGet() && optionKey.getIndex() < items.size()) {
				// The salt is shown as hex of at most 8 bytes; on set, the hex value is resized to
				// 8 bytes, so a longer value is cut and a shorter one is changed to that length.
				return CryptoUtil.encodeHex(CryptoUtil.truncateBytes(8, ((SettingsCopy) items.get(optionKey.getIndex())).getSalt()));
			} else {
				byte[] salt = CryptoUtil.resizeBytes(8, CryptoUtil.decodeHex(optionKey.getString()));
				((SettingsCopy) items.get(optionKey.getIndex())).setSalt(salt);
			}
		} else if (optionKey.matches("UseFileModifiedByte")) {
			if (optionKey.isGet()) return "" + useFileModifiedByte;
			else {
				useFileModifiedByte = optionKey.getBoolean();
			}
		} else if (optionKey.matches("InheritPermissions")) {
			if (optionKey.isGet()) return "" + inheritPermissions;
			else {
				inheritPermissions = optionKey.getBoolean();
			}
		} else if (optionKey.matches("CompressionMethod")) {
			if (optionKey.isGet()) return "" + getCompressionMethod();
			else {
				setCompressionMethod(optionKey.getInt());
			}
		} else if (optionKey.matches("SubAllocSize")) {
			if (optionKey.isGet()) return "" + getSubAllocSize();
			else {
				setSubAllocSize(optionKey.getInt());
			}
		} else if (optionKey.matches("MaximumModelOrder")) {
			if (optionKey.isGet()) return "" + getMaximumModelOrder();
			else {
				setMaximumModelOrder(optionKey.getInt());
			}
		} else if (optionKey.matches("BlockSize")) {
			if (optionKey.isGet()) return "" + blockSize;
			else {
				blockSize = optionKey.getInt();
			}
		} else if (optionKey.matches("CloseArchiveAfterCompress")) {
			if (optionKey.isGet()) {
				return "" + isCloseArchiveAfterCompress();
			} else {
				setCloseArchiveAfterCompress(optionKey.getBoolean());
			}
		} else if (optionKey.matches("Files.FileHash")) {
			// Get-only
			if (optionKey.isGet() && optionKey.getIndex() < items.size()) {
				// Get-only: a set of this key, or a get with an index past the end, falls through
				// and returns an empty string.
				return ((SettingsCopy) items.get(optionKey.getIndex())).getFileHash();
			}
		} else if (optionKey.matches("forceZip64Format")) {
			if (optionKey.isGet()) return "" + forceZip64Format;
			else {
				forceZip64Format = optionKey.getBoolean();
			}
		} else if (optionKey.matches("usePlatformCompressionApi")) {
			if (optionKey.isGet()) return "" + usePlatformCompressionApi;
			else usePlatformCompressionApi = optionKey.getBoolean();
		} else if (optionKey.matches("EnableDeleteFileEvents")) {
			if (optionKey.isGet()) return "" + enableDeleteFileEvents;
			else enableDeleteFileEvents = optionKey.getBoolean();
		} else if (optionKey.matches("VerifyPassword")) {
			// A negative index checks every encrypted entry; a non-negative one checks only that
			// entry.
			if (optionKey.isGet()) return "" + verifyPassword(optionKey.getIndex());
		} else if (optionKey.matches("UseIBM437AsDefaultEncoding")) {
			if (optionKey.isGet()) return "" + useIbm437AsDefaultEncoding;
			else useIbm437AsDefaultEncoding = optionKey.getBoolean();
		} else return super.accessOption(optionKey);
		return "";
	}

	/**
	 * Creates a new object property object.
	 */
	public ArchiveJob(Object l, Object t) {
		// The listener is kept only if it implements ProgressListener2; any other object is
		// dropped without an error.
		super(t);
		if (l instanceof ProgressListener2)
			listener = (ProgressListener2) l;
	}

	/**
	 * The encoding to use, honoring the IBM437 flag.
	 */
	private String resolveEncoding() {
		// IBM437 is used only when the encoding is blank and the flag is on; a set encoding is
		// always returned unchanged.
		if (CryptoUtil.isBlank(encoding)) {
			if (useIbm437AsDefaultEncoding) {
				return "IBM437";
			}
		}
		return encoding;
	}

	/**
	 * Loads the passed reader's entry info into the collection.
	 */
	private void loadEntries(ArchiveReader zin)
		throws IOException {
		// Items are rebuilt from scratch, so item i always matches reader entry i, and extraction
		// relies on that index match.
		items.clear();
		for (int i = 0; i < zin.entryCount; i++) {
			ZipEntryInfo temp = zin.getEntry(i);
			// addItem appends, so after clear() the new item sits at index i.
			addItem();
			((ArchiveItem) items.elementAt(i)).setLastModifiedTime(temp.getLastModifiedTime());
			((ArchiveItem) items.elementAt(i)).setArchivedName(formatArchivedName(temp.getName()).replace('\u00a0', '\u00e1'));
			((ArchiveItem) items.elementAt(i)).setFileName(formatFileName(temp.getName()).replace('\u00a0', '\u00e1'));
			((ArchiveItem) items.elementAt(i)).setModTime(temp.getModTime());
			((ArchiveItem) items.elementAt(i)).setCreateTime(temp.getCreateTime());
			((ArchiveItem) items.elementAt(i)).setCompressionMethod(temp.getCompressionMethod());
			((ArchiveItem) items.elementAt(i)).setFileComment(temp.getFileComment());
			((ArchiveItem) items.elementAt(i)).setPassword(password);
			((ArchiveItem) items.elementAt(i)).setEncrypted(temp.isEncrypted());
			((ArchiveItem) items.elementAt(i)).setAccessTime(temp.getAccessTime());
			((ArchiveItem) items.elementAt(i)).setAesStrength(
				temp.isPasswordProtected() ? temp.getAesStrengthCode() : 0
			);
			((ArchiveItem) items.elementAt(i)).setExisting(true);
		}
		// Reads the comment from the archive field, not from the zin argument; the two are the
		// same object when called from readArchiveInfo.
		archiveComment = archive.comment;
		archiveLoaded = true;
	}

	/**
	 * <p>Retrieves info on the files in the archive.
	 * <p>It does not extract file contents but only information about them.
	 *
	 * @throws ArchiveException Thrown when the component is busy or no archive
	 *                          name is set.
	 */
	@Override
	public void readArchiveInfo()
		throws ArchiveException {
		// Rejects a second read while an operation is running; state 1 marks this one as running.
		if (isBusy()) throwError(125, "Component is busy.");
		state = 1;
		try {
			// Releases the previous reader before a new one replaces it.
			if (archive != null)
				flushArchive();
			// Source order: a stream comes first, then a named file when no in-memory bytes are
			// held, then the in-memory bytes.
			if (sourceStream != null)
				archive = new ArchiveReader(sourceStream, resolveEncoding(), listener, ignoreVersion);
			else if (archiveData == null || archiveData.length == 0) {
				// Only the file path needs a name; an empty name is rejected with error 119.
				if (archiveName.equals(""))
					throwError(119, "A valid archive filename must be specified.");
				archive = new ArchiveReader(
					archiveName,
					resolveEncoding(),
					listener,
					ignoreVersion
				);
			} else {
				archive =
					new ArchiveReader(
						archiveData,
						resolveEncoding(),
						listener,
						ignoreVersion
					);
			}
			archive.setUsePlatformCompressionApi(usePlatformCompressionApi);
			loadEntries(archive);
			// Only entry info is read here; extraction reopens the reader through openArchive.
			archive.close();
		} catch (Exception e) {
			// On any failure the item list is emptied and the state reset, so a partial entry list
			// is never left behind.
			items.clear();
			resetState();
			handleError(e);
		}
	}

	/**
	 * Sets the password in the reader to the indexth file's password.
	 * Used Internally
	 */
	@Override
	protected void applyPassword(int index)
		throws ArchiveException {
		String curPass = ((ArchiveItem) items.get(index)).getPassword();
		// An empty item password leaves the reader's current password as it is instead of clearing
		// it.
		if (!curPass.equals("")) {
			archive.setPassword(toBytes(curPass));
		}
	}

	/**
	 * Reopens the archive for reading.
	 * Used Internally
	 */
	@Override
	protected void openArchive()
		throws IOException, ArchiveException {
		archive.reopen();
	}

	/**
	 * Closes the archive.
	 */
	@Override
	protected void closeArchive()
		throws IOException {
		archive.close();
	}

	/**
	 * Releases the current archive reader.
	 * Used Internally
	 */
	protected void flushArchive()
		throws IOException {
		if (archive != null) {
			archive.release();
		}
	}

	/**
	 * Extracts the entry at the given index, creating directories as needed.
	 */
	@Override
	protected void extractEntry(int index)
		throws ArchiveException {
		try {
			String entryFileName = ((ArchiveItem) items.elementAt(index)).getFileName();
			// Checked only for disk extraction without an output stream; a name that resolves
			// outside the extract directory, for example "../x", is refused before anything is
			// written.
			if (extractToDisk && ((ArchiveItem) items.elementAt(index)).getOutputStream() == null
				&& entryFileName.length() > 0 && !isInsideExtractDirectory(entryFileName)) {
				throwError(113, "Entry path is outside the extract directory.");
			}
			// Bit 16 of the entry's compression method marks a directory here; directories are
			// only created, never written.
			if ((archive.getEntry(index).getCompressionMethod() & 16) != 0) {
				if (((ArchiveItem) items.elementAt(index)).getFileName().length() > 0 && extractToDisk && ((ArchiveItem) items.elementAt(index)).getOutputStream() == null) {
					// this is a dir
					String dirName =
						extractDirectory
							+ ((ArchiveItem) items.elementAt(index)).getFileName();
					if (!new File(dirName).exists()) {
						// mkdirs returning false while the directory is still missing is reported
						// as error 113.
						if (!new File(dirName).mkdirs()) {
							throwError(113, "Failed to create necessary directories.");
						}
					}
				}
			} else {
				boolean deleteCheck = writeEntry(
					((ArchiveItem) items.elementAt(index)).getFileName(),
					((ArchiveItem) items.elementAt(index)).getArchivedName(),
					archive.getInputStream(index),
					archive.getEntry(index).getLastModifiedTime(),
					index,
					((ArchiveItem) items.elementAt(index)).getOutputStream()
				);
				if (((ArchiveItem) items.elementAt(index)).getOutputStream() == null) {
					// File info is applied only when writeEntry returns true, file info is not
					// skipped, and the output went to disk under a non-empty name.
					if (deleteCheck && !skipFileInfo && extractToDisk && !((ArchiveItem) items.elementAt(index)).getFileName().equals("")) {
						applyFileInfo(
							new File(
								extractDirectory
									+ ((ArchiveItem) items.elementAt(index)).getFileName()
							),
							((ArchiveItem) items.elementAt(
								index
							)).getFileTime()
						);
					}
				}
			}
		} catch (IOException ex) {
			handleError(ex);
		} catch (ArchiveException ex) {
			// Only code 105 leads to a new password prompt; every other error is passed on
			// unchanged.
			if (ex.getCode() != 105) throw ex;
			else {
				// ask the listener for another password and retry
				String[] temp = new String[]{""};
				requestPassword(index, temp);
				// An empty answer from the listener ends the retries by rethrowing; each non-empty
				// answer recurses, so a listener that keeps giving wrong passwords keeps the loop
				// going.
				if (temp[0].length() == 0) throw ex;
				((ArchiveItem) items.get(index)).setPassword(temp[0]);
				applyPassword(index);
				extractEntry(index);
			}
		}
	}

	/**
	 * Whether the given file name resolves to a location inside the extract directory.
	 */
	private boolean isInsideExtractDirectory(String fileName)
		throws IOException {
		// An empty extract directory resolves against the working directory.
		String base = new File(extractDirectory.length() == 0 ? "." : extractDirectory).getCanonicalPath();
		String target = new File(extractDirectory + fileName).getCanonicalPath();
		// Adding the trailing separator stops a sibling such as "/out2" from matching base "/out".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Cleans up resources.
	 */
	@Override
	protected void cleanup() throws IOException {
		if (archive != null) {
			flushArchive();
		}
	}

	/**
	 * Resets all properties to their default values.
	 *
	 * @throws ArchiveException thrown if an error occurs while resetting the properties.
	 */
	@Override
	public void reset()
		throws ArchiveException {
		// The base reset runs first; this class's fields are reset afterwards so the base cannot
		// overwrite them.
		super.reset();
		// Goes through setPassword so every existing item is cleared too.
		setPassword("");
		setArchiveComment("");
		setMarkAsText(false);
		startingOffset = 0;
		archiveLoaded = false;
		usePlatformCompressionApi = isPlatformCompressionSupported();
        forceZip64Format = false;
        enableDeleteFileEvents = false;
        defaultCompressionMethod = DEFAULT_COMPRESSION_METHOD;
	}

	/**
	 * <p>Verifies the password.
	 * <p>Tries to open every encrypted entry, or only the given one if fileIndex
	 * is not negative.
	 *
	 * @return boolean Returns false if an encrypted entry could not be opened.
	 */
	public boolean verifyPassword(int fileIndex) {
		ZipEntryInfo[] si;
		boolean success = true;
		// Loads the entry info first when nothing has been read yet; readArchiveInfo also sets
		// archiveLoaded.
		if (!archiveLoaded)
			readArchiveInfo();
		try {
			archive.reopen();
			si = archive.entries;
			for (int i = 0; i < si.length; i++) {
				if (fileIndex >= 0 && fileIndex != i) continue;
				ZipEntryInfo temp = si[i];
				// The item's password is applied even for entries that are not encrypted.
				applyPassword(i);
				if (temp.isEncrypted()) {
					InputStream ins = null;
					try {
						// Opening the entry stream is the test; the first failure marks the check
						// failed and stops the loop.
						ins = archive.getInputStream(i);
					} catch (Exception ex) {
						success = false;
						break;
					} finally {
						try {
							if (ins != null) ins.close();
						} catch (Exception ignore) {
						}
					}
				}
			}
		} catch (Exception ex) {
			success = false;
		} finally {
			try {
				// Closed on every path so the reader is left closed, as after readArchiveInfo.
				archive.close();
			} catch (Exception ignore) {
			}
		}
		return success;
	}

	/**
	 * Asks the listener for a password to use
	 * Used Internally
	 */
	public void requestPassword(int fileIndex, String[] password) {
		// The answer comes back in password[0]; with no suitable listener it stays as the caller
		// set it.
		if (listener != null && listener instanceof ProgressListener2)
			((ProgressListener2) listener).onPasswordRequired(fileIndex, password);
	}

}
