package TelveTra;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output of the pass-through codec: bytes go straight to the wrapped stream, unchanged, so
 * compress has nothing left to do but flush them.
 */
public class PassThroughOutputStream extends CompressingOutputStream {

    public PassThroughOutputStream(OutputStream out) {
        // No compressor is given: bytes are written as they come.
        super(out, null);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void compress() throws IOException {
        // Flushes without closing, so out can still be written after compress.
        out.flush();
    }
}
