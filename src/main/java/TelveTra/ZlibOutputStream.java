package TelveTra;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream filter that writes data in the Zlib format: a two byte
 * header, the deflated data and a checksum trailer.
 */

public class ZlibOutputStream extends DeflateOutputStream
{

    /**
     * Fed with every byte passed to write, so the trailer covers the uncompressed data.
     */
    private Adler32Checksum checksum;

    private static byte[] HEADER;
    static {
        // Two byte Zlib header, written once before any deflated data.
        HEADER = new byte[2];
        HEADER[0] = (byte)0x78;
        HEADER[1] = (byte)0x9C;

    }


    /**
     * Creates a new Zlib stream writing to the given output stream.
     * @param out the output stream
     */
    public ZlibOutputStream(OutputStream out) {
        super(out);
        checksum = new Adler32Checksum();
    }


    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        // Checksum is updated only after the base class accepted the bytes, so a failed write
        // never counts toward the trailer.
        checksum.update(b, off, len);
    }


    @Override
    protected void writeHeader() throws IOException {

        target.write(HEADER,0,HEADER.length);
    }


    @Override
    protected void writeTrailer() throws IOException {

        // Written after the deflated data; its bytes come from the checksum as is.
        byte[] checksumBytes = checksum.toByteArray();
        target.write(checksumBytes, 0, checksumBytes.length);
    }

}
