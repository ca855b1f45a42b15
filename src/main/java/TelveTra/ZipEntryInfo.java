package TelveTra;

/**
 * One entry of a zip archive's central directory, as ArchiveReader reads it.
 */
class ZipEntryInfo {

	String name = "";
	String fileComment = "";
	int versionNeeded;
	int flags;
	int method;
	long dosTime;
	long crc;
	long compressedSize;
	long size;
	long externalAttributes;
	long localHeaderOffset;
	long lastModifiedTime;
	long modTime;
	long createTime;
	long accessTime;
	int aesStrength;
	int aesMethod;

	public String getName() {
		return name;
	}

	public String getFileComment() {
		return fileComment;
	}

	/** The DOS date and time of the entry, in milliseconds since the epoch. */
	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	/** The precise modification time when an extra field gives it, otherwise the DOS time. */
	public long getModTime() {
		// A modTime of 0 counts as not given.
		return modTime != 0 ? modTime : lastModifiedTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getAccessTime() {
		return accessTime;
	}

	boolean isDirectory() {
		// Either a trailing slash in the name or bit 0x10 of the external attributes marks a
		// directory.
		return name.endsWith("/") || (externalAttributes & 0x10) != 0;
	}

	/**
	 * The compression method, with bit 16 added for a directory.
	 */
	public int getCompressionMethod() {
		// The value 16 is ORed in, so method 8 on a directory gives 24; a method that already has
		// that bit is unchanged.
		return isDirectory() ? (method | 16) : method;
	}

	/** Flag bit 0: the entry data is encrypted. */
	public boolean isEncrypted() {
		return (flags & 1) != 0;
	}

	/** True for an entry encrypted with WinZip AES (method 99). */
	public boolean isPasswordProtected() {
		// Both flag bit 0 and method 99 are needed; any other encrypted entry gives false.
		return isEncrypted() && method == 99;
	}

	/** 1, 2 or 3 for AES-128, -192 or -256. */
	public int getAesStrengthCode() {
		return aesStrength;
	}
}
