package TelveTra;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream filter that can decompress from the ZLIB data format (RFC 1950).
 *
 * <p>The compression methods currently supported are: <ul><li>DEFLATE (compression method
 * 8)</li></ul>.</p>
 */
public class ZlibInputStream extends InflaterStream {
    /**
     * The Adler-32 trailer is 4 bytes.
     */
    private static int CHECKSUM_SIZE = 4;

    private boolean headerRead = false;
    private Adler32Checksum checksum = new Adler32Checksum();

    public ZlibInputStream(InputStream stream) throws IOException {
        this(stream, true);
    }

    /**
     * Passing false defers the header read until the first read call.
     */
    public ZlibInputStream(InputStream stream, boolean readHeader) throws IOException {
        super(stream, new Inflater2(), 4096);

        // When readHeader is not set, the header is read in the first call to read().
        if (readHeader) {
            readZlibHeader();
        }
    }

    /**
     * Reads and validates the two-byte ZLIB header (RFC 1950).
     */
    public void readZlibHeader() throws IOException {
        // CMF byte
        int cmf = input.read();
        if (cmf == -1)
            throw new IOException("The ZLIB header is invalid.");

        // FLG byte
        int flg = input.read();
        if (flg == -1)
            throw new IOException("The ZLIB header is invalid.");

        if ((cmf & 0x0f) != 8)
            throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");
        // A CMF byte above 127 means CINFO is greater than 7, which is a window larger than 32K.
        if ((cmf > 127))
            throw new IOException("Unsupported LZ77 window size.");
        if ((flg & 0x20) == 0x20)
            throw new IOException("Dictionaries are not supported.");
        // The header is valid only when CMF*256+FLG is a multiple of 31, for example 0x78 0x9C
        // gives 30876, which is 31 times 996.
        if ((((cmf << 8) + flg) % 31) != 0)
            throw new IOException("FCHECK value is incorrect.");

        // The two header bytes are counted so that bytesRead matches the stream position.
        bytesRead += 2;
        headerRead = true;
    }

    public void setHeaderRead(boolean headerRead) {
        this.headerRead = headerRead;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // If we didn't read the ZLIB header in the constructor, read it first.
        if (headerRead == false)
            readZlibHeader();

        // Update the checksum with the uncompressed data read.
        int res = super.read(b, off, len);
        // Only bytes actually returned feed the checksum; a result of -1 or 0 adds nothing.
        if (res > 0)
            checksum.update(b, off, res);
        return res;
    }

    @Override
    protected void verifyChecksum() throws IOException {
        byte[] s = readTrailer(CHECKSUM_SIZE);
        byte[] d = checksum.getBytes();

        // The trailer bytes are compared with d in the same order.
        for (int i = 0; i < s.length; i++)
            if (s[i] != d[i])
                throw new ArchiveException(127, "The Adler-32 checksum is incorrect.");
    }
}
