/*
 * Holds one zip entry as plain mutable state, read and filled in by the archiver. When
 * compressing, ArchiveBase reads the archived name, local file name, level, password, time and
 * caller input stream from it. It also fills in the archived name and modification time when they
 * are empty or zero. Setters of the String and array fields turn null into an empty value, so
 * their getters never return null; the two caller streams stay null until set.
 */
package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One entry of a zip archive as the archiver handles it: its name inside the archive, the local
 * file it comes from or goes to, its times, sizes, checksum and header fields, its password and
 * encryption settings, and the caller's streams that replace the local file.
 */
public class ArchiveItem implements Cloneable {

	/**
	 * An empty archived name is filled at compression from the local file's name, with '/'
	 * separators and a trailing '/' for a directory.
	 */
	private String archivedName = "";
	private String fileName = "";
	private long size;
	private long compressedSize;
	private long crc;
	/**
	 * A value of 0 means unknown: when the local file exists, compressItem then takes that file's
	 * lastModified time.
	 */
	private long lastModifiedTime;
	/**
	 * The modification, creation and access times below are kept apart from lastModifiedTime, so
	 * setting them leaves getTime and getFileTime unchanged.
	 */
	private long modTime;
	private long createTime;
	private long accessTime;
	private int compressionMethod;
	/**
	 * ArchiveBase uses this level only when it is 0 or more, so any negative value, not just -1,
	 * falls back to the archiver's level.
	 */
	private int compressionLevel = -1;
	private String fileComment = "";
	private long offset;
	private byte[] extra = new byte[0];
	private int flags;
	private int version;
	private int versionNeeded;
	private int internalAttributes;
	private long externalAttributes;
	private int platform;
	private int diskNumber;
	private int encryptionMethod;
	/**
	 * compressItem turns the password into bytes with the archiver's encoding when that charset is
	 * supported, and with the platform default otherwise.
	 */
	private String password = "";
	private boolean encrypted;
	private boolean aesGenerateUniqueKeys;
	private int aesStrength;
	private boolean existing;
	private byte[] salt = new byte[0];
	private String fileHash = "";
	/**
	 * When this stream is set, compressItem reads the entry from it instead of the local file and
	 * does not close it; only a FileInputStream it opened itself is closed.
	 */
	private InputStream inputStream;
	private OutputStream outputStream;

	/** The name inside the archive, with '/' separators. */
	public String getArchivedName() { return archivedName; }
	/**
	 * Mapping null to an empty string lets compressItem's length test and extract's pattern match
	 * use the name without a null check.
	 */
	public void setArchivedName(String name) { archivedName = name == null ? "" : name; }
	public String getName() { return getArchivedName(); }
	public void setName(String name) { setArchivedName(name); }

	/** The local file the entry is read from or extracted to. */
	public String getFileName() { return fileName; }
	public void setFileName(String name) { fileName = name == null ? "" : name; }

	public long getSize() { return size; }
	public void setSize(long size) { this.size = size; }
	public long getCompressedSize() { return compressedSize; }
	public void setCompressedSize(long size) { compressedSize = size; }
	public long getCrc() { return crc; }
	public void setCrc(long crc) { this.crc = crc; }

	/** Last modification, in milliseconds since the epoch. */
	public long getLastModifiedTime() { return lastModifiedTime; }
	/**
	 * setTime and setLastModifiedTime write this same field, and getTime, getFileTime and
	 * getLastModifiedTime all read it.
	 */
	public void setLastModifiedTime(long time) { lastModifiedTime = time; }
	public long getTime() { return getLastModifiedTime(); }
	public void setTime(long time) { setLastModifiedTime(time); }
	public long getFileTime() { return getLastModifiedTime(); }

	public void setModTime(long time) { modTime = time; }
	public void setCreateTime(long time) { createTime = time; }
	public void setAccessTime(long time) { accessTime = time; }

	public int getCompressionMethod() { return compressionMethod; }
	public void setCompressionMethod(int method) { compressionMethod = method; }
	public int getMethod() { return getCompressionMethod(); }
	public void setMethod(int method) { setCompressionMethod(method); }

	/** Compression level of this entry; -1 uses the archiver's level. */
	public int getCompressionLevel() { return compressionLevel; }
	public void setCompressionLevel(int level) { compressionLevel = level; }

	public String getFileComment() { return fileComment; }
	public void setFileComment(String comment) { fileComment = comment == null ? "" : comment; }
	public String getComment() { return getFileComment(); }
	public void setComment(String comment) { setFileComment(comment); }

	public long getOffset() { return offset; }
	public void setOffset(long offset) { this.offset = offset; }
	public byte[] getExtra() { return extra; }
	/**
	 * The given array is kept as is, not copied, so later changes the caller makes to it show in
	 * this entry; salt is stored the same way.
	 */
	public void setExtra(byte[] extra) { this.extra = extra == null ? new byte[0] : extra; }
	public int getFlags() { return flags; }
	public void setFlags(int flags) { this.flags = flags; }
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public int getVersionNeeded() { return versionNeeded; }
	public void setVersionNeeded(int version) { versionNeeded = version; }
	public int getInternalAttributes() { return internalAttributes; }
	public void setInternalAttributes(int attributes) { internalAttributes = attributes; }
	public long getExternalAttributes() { return externalAttributes; }
	public void setExternalAttributes(long attributes) { externalAttributes = attributes; }
	public int getPlatform() { return platform; }
	public void setPlatform(int platform) { this.platform = platform; }
	public int getDiskNumber() { return diskNumber; }
	public void setDiskNumber(int disk) { diskNumber = disk; }
	public int getEncryptionMethod() { return encryptionMethod; }
	public void setEncryptionMethod(int method) { encryptionMethod = method; }

	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password == null ? "" : password; }
	public boolean isEncrypted() { return encrypted; }
	public void setEncrypted(boolean encrypted) { this.encrypted = encrypted; }
	public void setAesGenerateUniqueKeys(boolean value) { aesGenerateUniqueKeys = value; }
	public void setAesStrength(int strength) { aesStrength = strength; }
	public void setExisting(boolean existing) { this.existing = existing; }
	public byte[] getSalt() { return salt; }
	public void setSalt(byte[] salt) { this.salt = salt == null ? new byte[0] : salt; }
	public String getFileHash() { return fileHash; }

	/** A caller stream to compress instead of the local file. */
	public InputStream getInputStream() { return inputStream; }
	public void setInputStream(InputStream in) { inputStream = in; }

	/** A caller stream to extract to instead of the local file. */
	public OutputStream getOutputStream() { return outputStream; }
	public void setOutputStream(OutputStream out) { outputStream = out; }

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the copy shares the extra and salt arrays and both caller
		// streams with this entry.
		return super.clone();
	}
}
