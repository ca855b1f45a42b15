package TelveTra;

import java.io.IOException;

/**
 * Produces a zlib stream: a header, the deflated data and an Adler-32 trailer.
 */
class ZlibDeflater {

    private byte[] buffer = null;
    private Compressor deflater = null;
    private boolean headerWritten = false;
    private Adler32Checksum checksum = new Adler32Checksum();
    
    /**
     * Two-byte zlib header written once, before the first deflated output.
     */
    private static byte[] ZLIB_HEADER = { 0x78, (byte)0x9C };
    
    /**
     * Constructs a new deflater instance.
     */
    public ZlibDeflater() {
    
        buffer = new byte[4096];
        deflater = new DeflateCompressor();
    }
    
    private int drainOutput(ByteStack stack) throws IOException {
        
        // Reads at most one buffer of compressed output; 0 means nothing is ready yet.
        int count = deflater.deflate(buffer, 0, buffer.length);
        if (count > 0) {
            stack.append(buffer, 0, count);
        }
        return count;
    }
    
    /**
     * Deflates the data.
     * @param bytes The bytes.
     * @return The deflated data.
     * @throws IOException Exception thrown if an error occurs while deflating the data.
     */
    public byte[] deflate(byte[] bytes) throws IOException {
        return deflate(bytes, 0, bytes.length);
    }
    
    /**
     * Deflates the data.
     * @param bytes The bytes.
     * @param start The start index.
     * @param length The length of data to include.
     * @return The deflated data.
     * @throws IOException Exception thrown if an error occurs while deflating the data.
     */
    public byte[] deflate(byte[] bytes, int start, int length) throws IOException {
        
        ByteStack stack = new ByteStack();
        
        // Add the zlib header.
        if (!headerWritten) {
            writeHeader(stack);
            // Set once so later deflate calls in the same stream add no second header.
            headerWritten = true;
        }
        
        // The checksum is updated as the data passes through.
        checksum.update(bytes, start, length);
        
        while (length > 0) {
            
            // Input is handed to the compressor in chunks of at most 1000 bytes; 2500 bytes go as
            // 1000, 1000 and 500.
            int maxWrite = length < 1000 ? length : 1000;
            deflater.setInput(bytes, start, maxWrite);
            
            // Drains output until the compressor has consumed the chunk; no output while input
            // remains means no progress, so it throws instead of looping forever.
            while (!deflater.needsInput()) {
                // Empty the buffer as it fills up.
                if (drainOutput(stack) <= 0) {
                    if (!deflater.needsInput()) {
                        throw new IOException("Failed to deflate input.");
                    }
                }
            }
            
            start += maxWrite;
            length -= maxWrite;
        }
        
        byte[] newData = stack.toByteArray();
        return newData;
    }
    
    /**
     * Finishes up the deflating operation.
     * @return The rest of the data and the checksum.
     * @throws IOException Exception thrown if an error occurs while deflating the data.
     */
    public byte[] finish() throws IOException {
        
        ByteStack stack = new ByteStack();
        
        // Writes the header when finish is the first call, so an empty stream is still framed;
        // headerWritten is not set here.
        if (!headerWritten) {
            writeHeader(stack);
        }
        
        // Flush first.
        stack.appendAll(flush());
        
        // Finish.
        deflater.finish();
        while (!deflater.finished()) {
            drainOutput(stack);
        }
        
        // The trailer goes last, after the compressor reports finished.
        writeChecksum(stack);
        byte[] newData = stack.toByteArray();

        return newData;
    }
    
    public byte[] flush() throws IOException
    {
        ByteStack stack = new ByteStack();
        this.deflater.flush();
        while (!this.deflater.flushed()) {
            if (drainOutput(stack) <= 0) {
                if (!this.deflater.flushed()) {
                    throw new ArchiveException(199, "Unable to deflate all input.");
                }
            }
        }
        
        // Collects anything still held after the flush loop ends.
        int count = this.deflater.readFlushed(buffer, 0, buffer.length);
        stack.append(buffer, 0, count);
        byte[] newData = stack.toByteArray();
        return newData;
    }
    
    private void writeHeader(ByteStack stack) {
        stack.append(ZLIB_HEADER, 0, 2);
    }
    
    private void writeChecksum(ByteStack stack) {
        byte[] checksumBytes = checksum.toBytes();
        stack.append(checksumBytes, 0, checksumBytes.length);
    }
}
