package TelveTra;

import java.io.InputStream;
import java.util.Date;

/**
 * Plain holder for an entry's name, sizes, flags, times and source stream.
 */
public class FileEntry {
			
	/**
	 * File name
	 */
	public String name = "";
	
	/**
	 * Whether the file is stored encrypted
	 */
	public boolean encrypted = false;
	
	/**
	 * Compression Method
	 */
	public int compressionMethod = 0;
	
	/**
	 * Whether the entry is a directory
	 */
	public boolean directory = false;
	
	/**
	 * Size of uncompressed file.
	 */
	public long size = 0;
	
	/**
	 * The compression level to use.
	 */
	public int compressionLevel = 0;
	
	/**
	 * Whether the object has a crc
	 */
	public boolean hasCrc = false;
	
	/**
	 * The currently set value of the useFileModifiedByte property.
	 */
	public boolean useFileModifiedByte = false;
	
	/**
	 * The stream to compress from.
	 */
	public InputStream stream = null;
	
	/**
	 * The crc of the file.
	 */
	public long crc = 0;
	
	/**
	 * Windows attributes of the file.
	 */
	public int attributes = 0;

	public long creationTime;

	public long accessTime;

	public long modifiedTime;
	
	/**
	 * Last Modified Time of file.
	 */
	public long lastModified;

	// Whether the entry is a non-empty file
    public boolean hasContent() {
    	// Directories and zero-size files count as having no content.
    	return !directory && size>0;
    }

	/**
	 * epoch time is January 1, 1970. To convert from FILETIME
	 * units to epoch time we must convert hundreds-of-nanoseconds
	 * to ms, and then subtract the millisecond difference between
	 * epoch and win32 epoch.
	 */
	public static long fromFileTime(long filetime){
		long offset=computeEpochOffset();
		// FILETIME counts 100 ns units, so dividing by 10000 gives milliseconds; e.g. 10000 units
		// is 1 ms before the offset is subtracted.
		return (filetime/10000l)-offset;
	}
		
	/**
	 * Clones the object
	 */
	@Override
	public Object clone(){
		try{
			// Needs a public no-argument constructor in the runtime class; the stream is shared
			// with the copy, not copied, and attributes are copied while other fields keep their
			// defaults.
			Object obj = this.getClass().newInstance();
			((FileEntry)obj).directory = directory;
			((FileEntry)obj).name = name;
			((FileEntry)obj).attributes = attributes;
			((FileEntry)obj).compressionMethod = compressionMethod;
			((FileEntry)obj).encrypted = encrypted;
			((FileEntry)obj).compressionLevel = compressionLevel;
			((FileEntry)obj).hasCrc = hasCrc;
			((FileEntry)obj).size = size;
			((FileEntry)obj).stream = stream;
			((FileEntry)obj).lastModified = lastModified;
			((FileEntry)obj).creationTime = creationTime;
			((FileEntry)obj).accessTime = accessTime;
			((FileEntry)obj).modifiedTime = modifiedTime;
			((FileEntry)obj).useFileModifiedByte = useFileModifiedByte;
			((FileEntry)obj).crc = crc;
			return obj;
		}catch(Exception ex){
			throw new ArchiveException(ex);
		}
	}



	/**
	 * Zero means not yet computed.
	 */
	private static long cachedEpochOffset=0;
	
	private static long computeEpochOffset(){
		if (cachedEpochOffset==0){
			// accounts for leap years.
			Date epoch = new Date(1970,0,1);
			Date win32Epoch = new Date(1601,0,1);
			// One extra day is subtracted from the difference of the two Date values.
			cachedEpochOffset = epoch.getTime() - win32Epoch.getTime()
					- (24l*3600*1000);
		}
		return cachedEpochOffset;
	}
	
}
