/*
 * Base for archive components that decides where output goes and how entry data is copied there.
 * prepareOutput chooses between a named archive file, a caller-supplied output stream and
 * streaming to the listener. prepareOutputFile creates or overwrites files after letting the
 * listener rename them or confirm problems, and extractStream then copies an input stream block by
 * block into a file or stream while updating bytesDone and reporting progress. The state field
 * blocks setters and preparation while an operation runs, and aborted is checked for every copied
 * block. With no listener set, confirmations fall back to defaults: checkExisting for existing
 * files, forceOverwrite for problems such as readonly targets, CRC errors or unsettable dates, and
 * false for an unexpected end of input. Failures surface as ArchiveException with numeric codes,
 * and subclasses supply finish to close whatever an operation left open.
 */
package TelveTra;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p/>
 * As a mother class of compressors, this class' tasks are to all sub classes:
 * handling file reads and writes, assisting with multi-file operations,
 * reporting progress and informing about other events (data, overwrite,
 * filename), and reporting errors and warnings.
 */
abstract class AbstractArchiver extends ComponentBase {

    /**
     * State
     *
     * <p/>
     * The current state of the object: 0 when ready for operation,
     * 2 or 3 while an operation is running.
     */
    protected int state;
    protected long position = 0;
    protected String encoding = "";
    protected boolean aborted = false;
    protected boolean deleteOnAbort = true;
    protected boolean closeStreamAfterCompress = true;
    protected boolean closeStreamAfterExtract = true;
    /**
     * When false, extractStream never opens a file of its own, so data only reaches a supplied
     * stream or the listener, and isSeekable reports false.
     */
    protected boolean writeToFile = true;
    protected boolean preserveModifiedTime = true;
    protected OutputStream outputStream = null;
    protected InputStream inputStream = null;
    /**
     * When true, extractStream records in.available() before copying and treats a different total
     * read as an unexpected end of input (code 156) unless the listener confirms.
     */
    protected boolean checkEof = false;
    protected String fileHashAlgorithm = "";
    protected boolean checkFileLocks = false;
    /**
     * Size of the copy buffer in extractStream; being static, one value applies to every instance.
     */
    protected static int bufferSize = 4096;


    /**
     * Event Listener
     *
     * <p/>
     * The object which receives event notifications.  If listener isn't
     * set, then no notifications occur.
     */
    ArchiveListener listener = null;

    /**
     * States 2 and 3 count as busy; setInputBytes, setStreaming, setArchiveName and prepareOutput
     * fail with code 125 while this is true.
     */
    protected boolean isBusy() {
        return (state == 2 || state == 3);
    }


    protected static char separatorChar =
            File.separatorChar;

    /**
     * True only on platforms whose file separator is '/'.
     */
    protected static boolean unixSeparator =
            '/' == separatorChar;


    /**
     * Starting answer that prepareOutputFile offers the listener for an existing target; with no
     * listener it decides alone, so by default existing files are overwritten.
     */
    protected boolean checkExisting = true;
    /**
     * Makes confirmOverwrite start from yes, so the problems it reports do not throw unless a
     * listener answers no.
     */
    protected boolean forceOverwrite = false;
    /**
     * When set, prepareOutputFile deletes a readonly target so it can be recreated instead of
     * refusing it.
     */
    protected boolean overwriteReadOnlyFiles = false;
    /**
     * Default level; setCompressionLevel keeps it within 0 to 6.
     */
    protected int compressionLevel = 4;
    /**
     * When set, copied blocks are handed to the listener, and output needs neither an archive name
     * nor an output stream.
     */
    protected boolean streaming = false;
    protected long bytesDone = 0;
    /**
     * Zero means the total is unknown: percentages stay 0 and extractStream sends a final 100
     * percent notification per entry.
     */
    protected long totalBytes = 0;
    protected String archiveName = "";


    public boolean isPreserveModifiedTime() {
        return this.preserveModifiedTime;
    }

    public boolean isAborted() {
        return this.aborted;
    }


    public AbstractArchiver(Object source) {
        super(source);
        // Runs the base initialization with 0 right after the base constructor.
        initialize(0);
    }


    // Component methods

    protected int fileAttributes(File file, boolean isDir) {
        // Trusts the caller's directory flag instead of asking the file system.
        return fileAttributes(file, isDir, true);
    }


    protected int fileAttributes(File file, boolean isDirectory,
                                 boolean useIsDirectory) {
        // Bits used: 0x10 directory, 2 hidden, 1 not writable; a hidden readonly file gives 0x03,
        // a writable visible directory gives 0x10.
        int fa = 0;

        if (!useIsDirectory) {
            isDirectory = file.isDirectory();
        }

        if (isDirectory) {
            fa = fa | 0x10;
        }
        if (file.isHidden()) {
            fa |= 2;
        }
        // File.canWrite is also false for a file that does not exist, which then gets the readonly
        // bit.
        if (!file.canWrite()) {
            fa |= 1;
        }
        return fa;
    }


    protected void applyAttributes(File file, int attributes) throws IOException {
        // Only the readonly bit is applied, and it is never cleared; all other bits are ignored.
        if ((attributes & 1) != 0) {
            file.setReadOnly();
        }
    }


    public boolean isSeekable() {
        // Seekability follows writeToFile alone.
        return writeToFile;
    }


    // Exception & Message methods


    protected void throwError(int errCode, String message)
            throws ArchiveException {
        // Both throwError overloads always throw after reset, so statements after a call to
        // throwError are not reached.
        reset();
        throw new ArchiveException(errCode, message);
    }


    protected void throwError(Exception e) throws ArchiveException {
        reset();
        // An ArchiveException keeps its own code; any other exception is wrapped.
        if (e instanceof ArchiveException) {
            throw (ArchiveException) e;
        } else {
            throw new ArchiveException(e);
        }
    }

    protected void confirmOverwrite(String msg, int errCode,
                                    int position, String originalFile)
            throws ArchiveException {
        confirmOverwrite(msg, errCode, position, originalFile, false);
    }


    protected void confirmOverwrite(String msg, int errCode,
                                    int position, String originalFile,
                                    boolean overwriteReadOnly)
            throws ArchiveException {
        // A one-element array lets the listener change the answer in place.
        boolean[] confirm = new boolean[1];
        confirm[0] = forceOverwrite || overwriteReadOnly;
        notifyOverwrite(msg, errCode, position, originalFile, confirm);
        // Throws with the caller's code when no one confirms; a confirmation lets the caller
        // continue.
        if (!confirm[0]) {
            throw new ArchiveException(errCode, msg);
        }
    }


    private void reset() {
    }


    protected void setInputBytes(byte[] buffer) throws ArchiveException {
        // Fails with code 125 while busy, before any state changes.
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        // Finishes any earlier operation that left state non-zero before the new input is
        // installed.
        resetState();

        this.inputStream = new ByteArrayInputStream(buffer);
        archiveName = "";
    }


    /**
     * Set the input stream used to read archive contents from.
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }


    /**
     * Set the output stream used to write archive contents to.
     */
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }


    protected void resetState() {
        // finish runs only when an operation left state non-zero; its IOException is dropped so
        // the object still returns to state 0.
        if (state != 0) {
            try {
                finish();
            } catch (IOException e) {
            }
        }
        state = 0;
    }


    protected abstract void finish() throws IOException;

    @Override
    public void dispose(boolean force) {
        // A forced dispose first closes what an operation still holds, ignoring any error, before
        // the base class disposes.
        if (force && !disposed) {
            // close all open files/streams
            try {
                finish();
            } catch (Exception e) {
            }
        }
        super.dispose(force);
    }


    public long getBytesDone() {
        return this.bytesDone;
    }


    public void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }


    public long getTotalBytes() {
        return this.totalBytes;
    }


    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }


    /**
     * Compression level, kept between 0 and 6.
     */
    public int getCompressionLevel() {
        return this.compressionLevel;
    }


    public void setCompressionLevel(int compressionLevel)
            throws ArchiveException {
        this.compressionLevel = compressionLevel;
        // Out-of-range values are clamped, not rejected: -3 becomes 0 and 9 becomes 6.
        if (this.compressionLevel < 0) this.compressionLevel = 0;
        if (this.compressionLevel > 6) this.compressionLevel = 6;
    }


    /**
     * Force overwriting of existing/readonly files
     */
    public void setForceOverwrite(boolean forceOverwrite) {
        this.forceOverwrite = forceOverwrite;
    }


    /**
     * Streaming based output
     */
    public void setStreaming(boolean streaming) throws ArchiveException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        this.streaming = streaming;
    }


    public boolean isStreaming() {
        return this.streaming;
    }


    /**
     * Sets the character encoding.
     */
    protected void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    /**
     * Sets the archive file name.
     * <p/>
     * May not be changed while an operation is running.
     */
    public void setArchiveName(String fileName) throws ArchiveException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        archiveName = fileName;
    }


    /**
     * Returns the archive file name.
     */
    public String getArchiveName() {
        return this.archiveName;
    }


    /**
     * Signals the component to abort.
     * <p/>
     * Signals while extracting or compressing data from an archive that the
     * current archive operation should be aborted.
     */
    public void setAborted() throws ArchiveException {
        // Only sets the flag; extractStream checks it for each block read and prepareOutput clears
        // it.
        aborted = true;
    }


    /**
     * Checks whether the output file may be created or overwritten, letting
     * the listener change the name or confirm, and creates the file unless
     * appending.
     * Returns true if the file is going to be created or overwritten
     */
    boolean prepareOutputFile(String[] filenameOut, int errCode,
                              boolean append)
            throws IOException, ArchiveException {
        // filenameOut is in-out: the listener may replace the name, and the caller reads the final
        // one back. Returns whether the file will be written; false means skip it.
        int position = 0;

        // So this is the file they want to write...
        String filename = filenameOut[0];

        // Check to see if we're going to COMPLETELY overwrite the file
        boolean overwrite = false;
        File f = new File(filenameOut[0]);
        if (!f.exists()) {
            overwrite = true;
        } else {
            boolean[] confirm = new boolean[1];
            confirm[0] = checkExisting;
            notifyFileName(filenameOut, confirm);
            // Overwrite when the listener picked a different name or left the confirmation true;
            // the confirmation starts as checkExisting.
            overwrite = !filename.equals(filenameOut[0]) || confirm[0];
        }
        // Rebuilt because the name may have changed.
        f = new File(filenameOut[0]);

        // now test readonly:
        if (f.exists() && overwrite && !f.canWrite()) {
            // A readonly target stays overwritable only if overwriteReadOnlyFiles allows deleting
            // it first.
            if (overwriteReadOnlyFiles) {
                // Read only, but overwriting read only files is allowed:
                // delete it so it can be created again
                f.delete();
            } else {
                // Else, tell the caller we're not overwriting
                overwrite = false;
                // With overwrite now false the file is skipped if forceOverwrite is set or the
                // listener confirms; otherwise code 112 is thrown.
                confirmOverwrite("File " + filenameOut[0] +
                                " exists and is readonly.",
                        112, errCode, filenameOut[0]);
            }
        }

        // Create the file.. also checks for validity and writability of file
        if (overwrite && !append) {
            try {
                // Opening and closing a stream truncates an existing file to zero length and
                // proves the path can be written; skipped when appending so existing content
                // survives.
                FileOutputStream fos = new FileOutputStream(filenameOut[0]);
                fos.close();
            } catch (IOException e) {
                // If the file cannot be created, the listener may confirm skipping it; otherwise
                // code 112 is thrown.
                confirmOverwrite("Unable to write file: " +
                                ArchiveException.messageOf(e),
                        112, errCode, filenameOut[0]);
                return false;
            }
        }
        return overwrite;
    }


    /**
     * Prepare an output stream/file
     */
    protected boolean prepareOutput() throws IOException, ArchiveException {
        // Must precede writing an archive; fails with code 125 while busy.
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }

        // Reset state
        bytesDone = 0;
        // Each new output starts with zero progress and no pending abort.
        aborted = false;

        // Without an archive name an output stream or streaming is required
        if (archiveName.equals("")) {
            // With no archive name, output needs an output stream or streaming; otherwise code 119
            // is thrown.
            if (outputStream == null && !streaming) {
                throwError(119, "No output would be produced. Specify an archive or enable streaming.");
            }
            return true;
        }

        // Otherwise prepare the output file
        try {
            String[] tmpArchiveName = new String[1];
            tmpArchiveName[0] = archiveName;
            // Error code 0 and no appending; the returned name may differ from the one set.
            boolean overwrite =
                    prepareOutputFile(tmpArchiveName, 0, false);
            archiveName = tmpArchiveName[0];

            if (overwrite) {
                // Parent directories are created only for files that will be written.
                ensureParentDirs(archiveName);
            }

            return overwrite;

        } catch (IOException e) {
            throwError(e);

            // throwError always throws; this return only satisfies the compiler.
            return false;
        }
    }


    /**
     * Create directories that don't exist.
     */
    protected void ensureParentDirs(String filename) throws ArchiveException {
        // A bare file name has an empty root, so nothing is created.
        String parent = this.getRoot(filename);
        if (parent == null || parent.length() == 0) {
            return;
        }

        File directories = new File(parent);
        if (!directories.exists()) {
            // mkdirs returning false, for example when a parent cannot be made, raises code 113.
            if (!makeDirs(parent)) {
                throwError(113, "Failed to create necessary directories.");
            }
        }
    }


    private boolean makeDirs(String path) {
        File dir;
        dir = new File(path);
        return dir.mkdirs();
    }


    /**
     * Copies the input stream to the output file or stream, reporting
     * progress and data to the listener. Returns false if nothing is written.
     */
    boolean extractStream(String outputPath, String targetPath, InputStream in,
                          long dateTime, int errCode, boolean isUpdate,
                          OutputStream out)
            throws IOException, ArchiveException {
        // Without a path only streaming can take the data, so the entry is skipped and false
        // returned.
        if (outputPath.equals("") && !streaming) {
            // Nowhere to write to
            return false;
        }

        // Potentially open a file if it was not explicitly defined
        OutputStream outStream = out;
        // A file is opened here only when a path is given, files are enabled and the caller
        // supplied no stream; a supplied stream is written to but never closed here.
        if (!outputPath.equals("") && writeToFile && out == null) {
            if (!archiveName.equals("") &&
                    new File(outputPath).getCanonicalPath().equals(new File(archiveName).getCanonicalPath())) {
                throw new IOException("Archive may not be overwritten when decompressing.");
            }
            String[] tmpOutputPath = new String[1];
            tmpOutputPath[0] = outputPath;
            boolean overwrite =
                    prepareOutputFile(tmpOutputPath, errCode, isUpdate);
            outputPath = tmpOutputPath[0];

            // The target was declined or could not be created, so the entry is skipped.
            if (!overwrite) {
                return false;
            }

            // isUpdate appends to the existing file instead of replacing it.
            outStream =
                    new BufferedOutputStream(new FileOutputStream(outputPath,
                            isUpdate));
        }

        try {
            byte[] buffer = new byte[bufferSize];
            int bytesRead = 0;
            int sofar = 0;
            int available = 0;
            if (checkEof) {
                available = in.available();
            }
            // Reads until read returns 0 or -1.
            while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0) {
                if (aborted) {
                    // After an abort the rest of the input is still read to its end, but it is
                    // neither counted, reported nor written.
                    continue;
                }

                // Take the position from the source stream where it tracks it
                if ((in instanceof PositionedInputStream) &&
                        !isSeekableOnly()) {
                    // A PositionedInputStream reports its own position, which becomes bytesDone
                    // unless isSeekableOnly is true; other sources add up the bytes read.
                    bytesDone = ((PositionedInputStream) in).getPosition();
                } else {
                    bytesDone += bytesRead;
                }
                // When streaming, the listener gets the block itself; otherwise only progress,
                // with a null block.
                if (streaming) {
                    reportProgress(buffer, bytesRead, targetPath, bytesDone);
                } else {
                    reportProgress(null, 0, targetPath, bytesDone);
                }

                sofar += bytesRead;
                // Null when streaming without a file or stream; then the listener is the only
                // consumer.
                if (outStream != null) {
                    outStream.write(buffer, 0, bytesRead);
                }
                processEvents(0);
            }
            // With no known total, one last notification reports 100 percent.
            if (totalBytes == 0) {
                notifyData(completionData, targetPath, 0, 100);
            }

            // Example: available() gave 5000 before copying and 4096 bytes were read, so the
            // listener is asked; without confirmation code 156 is thrown. Skipped after an abort.
            if (checkEof && sofar != available && !aborted) {
                boolean[] confirm = new boolean[1];
                confirm[0] = false;
                String msg = "Unexpected EOF in archive.";
                notifyOverwrite(msg, 156, errCode, outputPath, confirm);

                if (!confirm[0]) {
                    throwError(156, msg);
                }
            }

        } catch (Exception e) {
            try {
                // Only a stream opened here is closed; a caller's stream stays open.
                if (outStream != null && out == null) {
                    outStream.close();
                }
            } catch (Exception ie) {
            }
            throwError(e);
        }
        try {
            // SharedInputStream and EntryInputStream are left open; other inputs are closed once
            // copied.
            if (!(in instanceof SharedInputStream) &&
                    !(in instanceof EntryInputStream)) {
                in.close();
            }
        } catch (ArchiveException e) {
            try {
                if (outStream != null && out == null) {
                    outStream.close();
                }
            } catch (Exception e2) {
            }

            // Code 127 from closing is a checksum mismatch: ignored after an abort, otherwise the
            // listener may accept it.
            if (e.getCode() == 127) {
                if (!aborted) {
                    confirmOverwrite("The CRC checksum is incorrect.", 127,
                            errCode, outputPath);
                }

            } else {
                // Any other code propagates unchanged.
                throw e;
            }
        }

        if (!outputPath.equals("") && writeToFile && out == null) {
            outStream.close();
            // A partly written file is deleted on abort when deleteOnAbort is set.
            if (aborted && deleteOnAbort) {
                try {
                    new File(outputPath).delete();
                } catch (Exception e) {
                }
            } else {
                if (preserveModifiedTime) {
                    try {
                        // File.setLastModified reads dateTime as milliseconds since the epoch; a
                        // false result or an exception goes to the listener with code 128.
                        if (!new File(outputPath).setLastModified(dateTime)) {
                            confirmOverwrite("Unable to set file date.", 128,
                                    errCode, outputPath);
                        }
                    } catch (Exception e) {
                        confirmOverwrite("Unable to set file date.", 128,
                                errCode, outputPath);
                    }
                }
            }
        }
        return true;
    }


    // Property methods


    @Override
    protected String handleProperty(OptionKey option)
            throws ArchiveException {
        // Option names are matched through option.matches; a query returns the current value as
        // text, a set returns an empty string, and unknown names go to the base class.
        if (option.matches("encoding")) {
            if (option.isQuery()) {
                return this.encoding;
            } else {
                setEncoding(option.getText());
                return "";
            }
        } else if (option.matches("overwritereadonlyfiles")) {
            if (option.isQuery()) {
                return this.overwriteReadOnlyFiles + "";
            } else {
                this.overwriteReadOnlyFiles = option.getBoolean();
                return "";
            }
        } else if (option.matches("DeleteOnAbort")) {
            if (option.isQuery()) {
                return this.deleteOnAbort + "";
            } else {
                this.deleteOnAbort = option.getBoolean();
                return "";
            }
        } else if (option.matches("CloseStreamAfterCompress")) {
            if (option.isQuery()) {
                return this.closeStreamAfterCompress + "";
            } else {
                this.closeStreamAfterCompress = option.getBoolean();
                return "";
            }
        } else if (option.matches("CloseStreamAfterExtract")) {
            if (option.isQuery()) {
                return this.closeStreamAfterExtract + "";
            } else {
                this.closeStreamAfterExtract = option.getBoolean();
                return "";
            }
        } else if (option.matches("WriteToFile")) {
            if (option.isQuery()) {
                return this.writeToFile + "";
            } else {
                this.writeToFile = option.getBoolean();
                return "";
            }
        } else if (option.matches("PreserveModifiedTime")) {
            if (option.isQuery()) {
                return this.preserveModifiedTime + "";
            } else {
                this.preserveModifiedTime = option.getBoolean();
                return "";
            }
        } else if (option.matches("fileHashAlgorithm")) {
            if (option.isQuery()) {
                return this.fileHashAlgorithm + "";
            } else {
                this.fileHashAlgorithm = option.getValue();
                return "";
            }
        } else if (option.matches("CheckForFileLocks")) {
            if (option.isQuery()) {
                return this.checkFileLocks + "";
            } else {
                this.checkFileLocks = option.getBoolean();
                return "";
            }
        } else {
            return super.handleProperty(option);
        }
    }


    // Notification & Reporting Methods

    public void reportProgress(byte[] pz, int bytesRead, String fn,
                               long bytes) {
        // Example: totalBytes 200 and bytes 50 give 100*50/200 = 25; an unknown total leaves 0.
        long percentDone = 0;
        if (this.totalBytes != 0) {
            percentDone = 100 * bytes / this.totalBytes;
        }

        // A zero count passes the block as is, which lets callers pass null since pz.length is
        // then not evaluated; a full buffer also goes unchanged.
        if (bytesRead == 0 || bytesRead >= pz.length) {
            notifyData(pz, fn, bytes, (int) percentDone);
        } else {
            // A short read, say 1000 bytes in a 4096-byte buffer, is copied into an exactly sized
            // array so the listener sees only valid bytes.
            byte[] trimmedBar = new byte[bytesRead];
            System.arraycopy(pz, 0, trimmedBar, 0, bytesRead);
            notifyData(trimmedBar, fn, bytes, (int) percentDone);
        }
    }


    /*
    Passes a block of data, the bytes done so far and the percentage done
    to the listener.
    */
    protected void notifyData(byte pzBar[], String fileName, long bytes,
                              int percentDone) {
        // Each notify method does nothing when no listener is set, leaving any in-out arrays at
        // their starting values.
        if (listener != null) {
            listener.onData(pzBar, fileName, bytes, percentDone);
        }
    }


    /*
    Lets the listener change the name of the file about to be written and
    confirm overwriting it.
    */
    public void notifyFileName(String[] newFilename, boolean[] overwrite) {
        if (listener != null) {
            listener.onFileName(newFilename, overwrite);
        }
    }


    /*
    Lets the listener confirm a problem such as overwriting a readonly file.
    */
    public void notifyOverwrite(String message, int errCode,
                                int position,
                                String filename, boolean[] overwrite) {
        if (listener != null) {
            listener.onOverwrite(message, errCode, position, filename, overwrite);
        }
    }


    public void notifyFlag(int signal, boolean[] newState) {
        if (listener != null) {
            listener.onFlag(signal, newState);
        }
    }


    public void notifyStep(int direction) {
        if (listener != null) {
            listener.onStep(direction);
        }
    }


    protected String toNativeSeparators(String zipSideFilename) {
        // Example on Windows: a/b.txt becomes a\b.txt; where the separator is '/' the name is
        // unchanged.
        return zipSideFilename.replace('/', separatorChar);
    }


    protected String toArchiveSeparators(String nativeSideFilename) {
        // drop everything up to the last colon
        int colon = nativeSideFilename.lastIndexOf(':');

        // Example on Windows: C:\dir\a.txt becomes \dir\a.txt and then /dir/a.txt; where the
        // separator is '/' backslashes stay as they are.
        if (colon != -1) {
            nativeSideFilename = nativeSideFilename.substring(colon + 1);
        }
        return nativeSideFilename.replace(separatorChar, '/');
    }


    protected String getRoot(String nativeNameWithPath) {
        String result;
        int loc = lastSeparatorIndex(nativeNameWithPath);
        // Examples: /file gives /, file gives an empty string, C:\file keeps its separator as C:\,
        // and C:\dir\file gives C:\dir.
        if (loc == 0) {
            result = nativeNameWithPath.substring(0, 1);
        } else if (loc == -1) {
            return "";
        } else if ((loc > 1) && (nativeNameWithPath.charAt(loc - 1) == ':')) {
            result = nativeNameWithPath.substring(0, loc + 1);
        } else {
            result = nativeNameWithPath.substring(0, loc);
        }
        return result;
    }


    /**
     * Backslashes before any other character stay.
     */
    protected String unescapeBrackets(String fileSpec) {
        /* Replace \[ with [ and \] with ]. */
        return fileSpec.replace("\\[", "[").replace("\\]", "]");
    }


    protected String getFileName(String pathName) {
        // Example: dir/x.txt gives x.txt, and dir/ gives an empty string.
        int loc = lastSeparatorIndex(pathName);
        if (loc == -1) {
            return pathName;
        }
        return pathName.substring(loc + 1);
    }


    protected int lastSeparatorIndex(String name) {
        // Both backslash and '/' count as separators on every platform; a/b\c gives 3.
        int lastIndex1 = name.lastIndexOf('\\');
        int lastIndex2 = name.lastIndexOf('/');
        int lastIndex;
        if (lastIndex1 > lastIndex2) {
            lastIndex = lastIndex1;
        } else {
            lastIndex = lastIndex2;
        }
        return lastIndex;
    }


    protected boolean isSeekableOnly() {
        // Returning true in an override makes extractStream count the bytes read instead of using
        // a PositionedInputStream's position.
        return false;
    }


}
