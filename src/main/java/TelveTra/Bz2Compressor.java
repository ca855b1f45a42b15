/*
 * Compresses one source (a stream set by setSourceStream or setSourceBytes, or else the file named
 * by makeDirs) into a bz2 archive file or output stream, and decompresses a bz2 archive stream or
 * file into an output file. The state field tracks busy phases: 2 while compressing, 3 while
 * extracting, and 1 afterwards. The bz2 reader is built lazily by ensureReader and shared by
 * openReader and compressStreamData; it survives a successful extraction, so repeated
 * compressArchive calls read successive passes and passCount numbers them. Listeners are consulted
 * through notifyFlag, which can cancel a pass, and are then told of progress through notifyStep
 * and notifyProgress.
 */
package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class Bz2Compressor extends AbstractArchiver implements ArchiveOptions {
	/**
	 * Counts extraction passes since the reader was last built; ensureReader resets it to 0, and
	 * it drives the "N_" name prefix and the merge decision.
	 */
	private int passCount = 0;
	/**
	 * Set once openReader has opened the reader so a second call returns early; compressStreamData
	 * clears it in its finally block, so every compressArchive call reopens.
	 */
	private boolean archiveOpened = false;
	private boolean mergeExtracted = false;
	private String sourceName = "";
	private String outputDir = "";
	private InputStream sourceStream = null;
	private Bz2InputStream archiveReader = null;
	private byte[] buffer = EMPTY_BUFFER;
	/**
	 * Passed to both the bz2 encoder and the bz2 reader; it is separate from bufferSize, which
	 * sizes the read chunk in compressFileData.
	 */
	private int bufferSize2 = 0;
	
	/**
	 * The listener is only kept when it is an ErrorSink; any other object is ignored.
	 */
	public Bz2Compressor(Object Listener, Object Environment) {
		super(Environment);
		if (Listener instanceof ErrorSink) {
			listener = (ErrorSink) Listener;
		}
	}
	
	public void setBufferSize(int BufferSize) {
		bufferSize2 = BufferSize;
	}

	@Override
	protected String handleProperty(OptionKey Key) throws ArchiveException {
		if (Key.isNamed("writetoprogressevent")) {
			if (Key.isRead()) {
				// Reads return the flag as the text "true" or "false"; writes fall through and
				// return "".
				return "" + isStreaming();
			}
			else {
				setStreaming(Key.getBoolean());
			}
		}
		else if (Key.isNamed("MergeExtractedData")) {
			if (Key.isRead()) {
				return "" + mergeExtracted;
			}
			else {
				mergeExtracted = Key.getBoolean();
			}
		}
		else {
			return super.handleProperty(Key);
		}
		return "";
	}

	/**
	 * Set source file name.
	 * @param Entry Source file name.
	 */
	public void makeDirs(String Entry) throws ArchiveException {
		// Only refused while compressing (state 2), unlike the isBusy checks elsewhere; the path
		// is stored with native separators.
		if (state == 2) {
			throwError(125, "Component is busy.");
		}
		sourceName = toNativeSeparators(Entry);
	}

	public void setSourceStream(InputStream Source) {
		sourceStream = Source;
	}
	
	/**
	 * Set target archive.
	 * @param Archive Target archive.
	 */
	@Override
	public void setArchiveName(String Archive) throws ArchiveException {
		super.setArchiveName(Archive);
		// Closes any open reader so the next extraction is built against the new archive name.
		finish();
	}
	
	/**
	 * Set data source from memory.
	 * @param Data Source data
	 */
	public void setSourceBytes(byte[] Data) {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		// The array's stream becomes the source, so compressFileData takes available() as the
		// length; for example, a 1000-byte array gives totalBytes 1000.
		resetState();
		ByteArrayInputStream bais = new ByteArrayInputStream(Data);
		buffer = Data;
		setSourceStream(bais);
	}
	
	/**
	 * Set input stream.
	 * @param Input Input stream.
	 */
	@Override
	public void setInputStream(InputStream Input) {
		inputStream = Input;
		// Drops a reader built on the previous stream.
		finish();
	}
	
	/**
	 * Set output stream.
	 * @param Output Outputstream.
	 */
	@Override
	public void setOutputStream(OutputStream Output) {
		outputStream = Output;
	}
	
	/**
	 * Set output dir.
	 * @param Dir Output directory.
	 */
	public void setOutputDir(String Dir) throws ArchiveException {
		outputDir = toNativeSeparators(Dir);
		// A separator is appended only to a non-empty directory that lacks one: "out" gets
		// separatorChar added, "out/" is kept as it is.
		if (!Dir.equals("") && !endsWithSeparator(Dir)) {
			outputDir = outputDir + separatorChar;
		}
	}
	
	/**
	 * Compress the source into the archive.
	 */
	public void reset() throws ArchiveException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		//reset
		aborted = false;
		
		try {
			// Compresses in overwrite mode, not append; any failure, IOException included, is
			// rethrown as ArchiveException.
			compressFileData(false);
		}
		catch(Exception e) {
			throw new ArchiveException(e);
		}
	}
	
	/**
	 * Open the archive and extract its content.
	 */
	public void compressArchive() throws ArchiveException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		aborted = false; //reset
		
		// After a successful pass the reader is kept, so a later call continues from the same
		// reader and the next pass gets the next passCount.
		openReader();
		
		compressStreamData();
	
		// Overrides the 1 that compressStreamData leaves in state.
		state = 0;
	}
	
	/**
	 * Reset component state.
	 */
	public void reset2() {
		// Clearing the archive name also closes the reader through finish, so the passCount reset
		// below matches a fresh reader.
		setArchiveName("");
		setForceOverwrite(false);
		setStreaming(false);
		setOutputDir("");
		setEncoding("");

		//not settable
		aborted = false;
		archiveOpened = false;
		passCount = 0;
		sourceStream = null;
		sourceName = "";		
		buffer = EMPTY_BUFFER;
	}
	
	/**
	 * Close the bz2 reader.
	 */
	@Override
	protected void finish() {
		// The reader reference is nulled in finally even when close fails; that failure is
		// rethrown wrapped.
		if (archiveReader != null) {
			try {
				archiveReader.close();
			}
			catch(Exception e) {
				throw new ArchiveException(e);
			}
			finally {
				archiveReader = null;
			}
		}
	}
	
	/**
	 * Open input stream for iterative reading.
	 */
	public void openReader() throws ArchiveException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		if (inputStream == null && archiveName.equals("")) {
			throwError(119, "A valid archive filename must be specified.");
		}
		//already opened?
		if (archiveOpened) {
			return;
		}
		try {
			ensureReader();
			try {
				archiveReader.open();
			}
			catch(Exception e) {
				throw new ArchiveException(e);
			}
			archiveOpened = true;
		}
		catch(ArchiveException e) {
			// On failure the reader is closed only when it wraps a file this class opened, leaving
			// a caller's stream open; it is dropped either way and the original exception
			// rethrown, unless close itself fails.
			if (archiveReader != null) {
				if (inputStream == null) {
					try {
						archiveReader.close();
					}
					catch(Exception ex) {
						throw new ArchiveException(ex);
					}
				}
				archiveReader = null;
			}
			throw e;
		}
	}
	
	/**
	 * Report written bytes as progress.
	 */
	@Override
	public void writeBytes(byte[] Buffer, int Offset, int Count) {
		// Forwards the chunk length and the running bytesDone with the archive name; Offset is not
		// passed on.
		reportProgress(Buffer, Count, archiveName, bytesDone);
	}
	
	/**
	 * Compress file data.
	 */
	private void compressFileData(boolean Append) throws IOException {
		FileOutputStream fos = null;  //output file
		InputStream fis = null;
		OutputStream os = null;
		
		bytesDone = 0;
		long length = 0; //input length

		EncodingOutputStream ebos = null; //bz2 encoder output
		
		// A source stream takes precedence over the source file, and a caller's output stream over
		// the archive file.
		InputStream source = sourceStream;
		OutputStream output = outputStream;
		fis = source;
		os = output;
		
		if (source != null) {
			length = source.available();
		}
		
		try {
			//notify listener
			boolean doAbort[] = {false};
			// The listener can cancel before any file is opened; the finally block still sets
			// state to 1.
			notifyFlag(0, doAbort);
			if (doAbort[0]) { //aborted?
				return;
			}

			//prepare/propose output file
			resolveOutputPath(Append);

			if (source == null) {
				fis = new FileInputStream(sourceName);
				length = new File(sourceName).length();
			}
			
			totalBytes = length;

			state = 2;

			fos = null;
			
			// With no output stream and no archive name, os stays null and is handed to the
			// encoder as is.
			if (os == null) {
				if (!archiveName.equals("")) {
					fos = new FileOutputStream(archiveName, Append);
					os = fos;
				}
			}
			
			SinkStreamAdapter listener = this;
			// When streaming, the encoder reports encoded chunks through writeBytes; otherwise the
			// loop reports each read with a null buffer.
			if (!streaming) {
				listener = null;
			}
			ebos = new EncodingOutputStream(os, listener, length, bufferSize2);
			
			byte buffer2[] = new byte[bufferSize];
			int read = 0;
			// The abort flag is checked after a read, so a chunk read at that moment is not
			// encoded.
			while ((read = fis.read(buffer2, 0, bufferSize)) > 0) {
				if (aborted) {
					break;
				}
				bytesDone = bytesDone + read;
				if (!streaming) {
					reportProgress(null, 0, archiveName, bytesDone);
				}
				ebos.writeData(buffer2, 0, read);
				notifyProgress(0);
			}
			fis.close();
			// The encoder is finished before the output is closed so its trailing data reaches os;
			// a caller's stream is only closed when closeStreamAfterCompress is set.
			ebos.finish();
			if (outputStream == null || closeStreamAfterCompress) {
				if (os != null)os.close();
			}

			// Removes the partly written archive file when the run was aborted and deleteOnAbort
			// is set.
			if (aborted && deleteOnAbort) {
				new File(archiveName).delete(); //created new file? remove if user aborted
				aborted = false;
			}

			notifyStep(0);
			notifyProgress(0);
		}
		catch(Exception e) {
			// Cleanup errors are swallowed so throwError reports the original exception.
			try {
				if (fis != null)fis.close();
				if (os != null)os.close();
				if (ebos != null)ebos.finish();
			}
			catch(Exception ex) {
			}
			throwError(e);
		}
		finally {
			state = 1;
		}
	}
	
	/**
	 * Uncompress stream data.
	 */
	private void compressStreamData() {
		if (inputStream == null && archiveName.equals("")) {
			throwError(119, "A valid archive stream or filename must be specified.");
		}

		// sourceName temporarily holds the proposed output name so the listener can see or change
		// it in notifyFlag; finally restores it.
		String oldName = sourceName;
		String outName = buildOutputName();
		sourceName = outName;

		try {
			bytesDone = 0;
			
			ensureReader();
			
			totalBytes = archiveReader.getTotalIn();
			state = 3;
			
			//notify listener
			boolean doAbort[] = {false};
			String oldName2 = sourceName;
			notifyFlag(passCount, doAbort);
			
			//recompute out wrt filename change
			if (!sourceName.equalsIgnoreCase(oldName2)) {
				// Rebuilt only if the listener changed the name, compared case-insensitively.
				outName = buildOutputName();
			}
			
			if (doAbort[0]) { //aborted?
				// A cancelled pass still reads the reader to its end, so the next pass starts
				// after this data.
				drainReader(); //read out
			}
			else {
				long fileTime = (new Date()).getTime();
				int fileSize = 0;
				// The first pass never merges; later passes merge only when MergeExtractedData is
				// true.
				boolean merge = passCount == 0 ? false : mergeExtracted;
				
				//extract
				if (!extractStream(outName, outName, archiveReader, fileTime, fileSize, merge, null)) {
					drainReader(); //couldnt extract; then read out
				}
			}
			
			//notify
			if (!aborted && !doAbort[0]) {
				notifyStep(passCount);
				notifyProgress(0);
			}

			// Incremented even for a cancelled pass, so the next pass's name gets the next number.
			passCount++;
		}
		catch(Exception e) {
			// On failure the reader is closed and dropped, so the next call rebuilds it and
			// passCount restarts at 0.
			try {
				if (archiveReader != null) {
					archiveReader.close();
				}
				archiveReader = null;
			}
			catch(Exception ex) {
			}
			throwError(e);
		}
		finally {
			sourceName = oldName;
			state = 1;
			archiveOpened = false;
		}
	}
	
	/**
	 * Return true if name ends with separator.
	 * @param Path Path to check.
	 */
	private boolean endsWithSeparator(String Path) {
		if (Path.length() == 0) {
			return false;
		}
		char last = Path.charAt(Path.length()-1);
		return last == '/' || last == '\\';
	}
	
	/**
	 * Determine the output path and check that the source is not compressed to itself.
	 */
	private void resolveOutputPath(boolean Append) throws Exception {
		// Stream output has no file to prepare or compare.
		if (archiveName.equals("")) {
			return;
		}
		// In overwrite mode prepareOutputFile may replace the name through names[0]; append keeps
		// it.
		if (!Append) { //overwrite
			String names[] = new String[1];
			names[0] = archiveName;
			prepareOutputFile(names, 0, false);
			archiveName = names[0];
		}
		
		String check = "";
		// For a stream source check stays empty, which a canonical path never equals, so the error
		// below only arises for file sources.
		if (sourceStream == null) {
			check = new File(sourceName).getCanonicalPath();
		}
		
		// Canonical paths resolve "." and ".." segments, so "./a.txt" and "a.txt" count as the
		// same file.
		if (new File(archiveName).getCanonicalPath().equals(check)) {
			throwError(112, "File cannot be compressed to itself.");
		}
	}
	
	/**
	 * Skip to EOF of bz2 input stream.
	 */
	private void drainReader() throws IOException {
		if (archiveReader != null) {
			while (archiveReader.read() != -1) {
			}
		}
	}
	
	/**
	 * Ensure that the bz2 input reader is initialized. The source stream or file input stream unaffected.
	 */
	private void ensureReader() {
		// A caller's stream is preferred over the archive file; closeStreamAfterExtract decides
		// whether closing the reader closes that stream. With neither set, the reader stays null.
		if (archiveReader == null) {
			try {
				if (inputStream != null) {
					archiveReader = new Bz2InputStream(inputStream, bufferSize2);
					archiveReader.setCloseStream(closeStreamAfterExtract);
				}
				else if (archiveName.length() > 0) {
					new File(archiveName);
					archiveReader = new Bz2InputStream(new FileInputStream(archiveName), bufferSize2);
				}
			}
			catch(IOException e) {
				try {
					if (archiveReader != null) {
						archiveReader.close();
					}
				}
				catch(Exception ex) {
				}
				throw new ArchiveException(e);
			}

			// Counters are reset only when a new reader is built.
			passCount = 0;
			archiveOpened = false;
		}
	}
	
	/**
	 * Build proposed output filename wrt filename and/or output directory.
	 */
	private String buildOutputName() {
		if (outputDir.length() == 0 && sourceName.length() == 0) {
			return "";
		}
		String prefix = "";
		
		//prefix out name
		if (outputDir.length() > 0) {
			ensureParentDirs(outputDir);
			prefix = outputDir;
		}
		
		String root = getRoot(sourceName);
		
		//use the source name when it has no root
		boolean useSource = (root.length() == 0 && sourceName.length() > 0);
		
		//otherwise use the compressed name minus ".bz2"
		String outName = "";
		// With no output directory, a non-empty source name is used as is.
		if (outputDir.length() == 0 && sourceName.length() > 0) {
			outName = prefix + sourceName;
		}
		else {
			// Example: outputDir "out/", empty sourceName, archiveName "data.txt.bz2", passCount 1
			// and no merging give "out/1_data.txt".
			String fileName = getFileName(useSource ? sourceName : archiveName);
			
			// The suffix check is case-insensitive, so ".BZ2" is stripped too.
			if (fileName.toLowerCase().endsWith(".bz2")) {
				fileName = fileName.substring(0, fileName.length() - 4);
			}
			
			if (passCount > 0 && !useSource && !mergeExtracted) {
				prefix = prefix + "" + passCount + "_";
			}
			
			outName = prefix + fileName;
		}
		// Falls back to "noname" when nothing is left.
		if (outName.length() == 0) {
			outName = "noname";
		}
		return outName;
	}
}
