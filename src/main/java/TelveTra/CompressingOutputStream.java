package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A output stream which compresses the data that is written, and then writes
 * the compressed data to the wrapped stream.
 */
public class CompressingOutputStream extends OutputStream
    implements ColumnValueSink, StatusListener
{
    // =========================================================================
    // variables
    // =========================================================================

    /** the wrapped output stream. */
    protected final OutputStream out;

    /** a buffer for the data that will be compressed */
    private final ByteArrayOutputStream buffer;

    /** the Object doing the compression */
    private final Object compressor;

    // =========================================================================
    // constructor
    // =========================================================================

    /**
     * Creates an output stream which will compress data and write it to the
     * given stream.
     *
     * @param out         the output stream to write the compressed data to.
     * @param compressor  the requested compressor state object which does the
     *      actual compression of the data.
     */
    protected CompressingOutputStream( OutputStream out, Object compressor ) {

        this.out = out;
        this.compressor = compressor;

        // Written bytes stay in this buffer until compress() is called. Nothing reaches out before
        // then.
        buffer = new ByteArrayOutputStream();
    }

    // =========================================================================
    // methods
    // =========================================================================

    @Override
    public void close() throws IOException {

        // does not close underlying stream - we only write to it
    }

    @Override
    public void flush() throws IOException {

        // This flushes only the wrapped stream. Bytes that are buffered but not yet compressed are
        // not written.
        out.flush();
    }

    @Override
    public void write( int b ) throws IOException {

        // The byte is only buffered. compress() writes the data out in compressed form.
        buffer.write( b );
    }

    @Override
    public void write( byte[] b, int off, int len ) throws IOException {

        buffer.write( b, off, len );
    }

    /**
     * Compresses everything buffered since the last call as one unit and writes it to out, leaving
     * out open. If the compressor is neither GzipState nor SnappyState, nothing is written but the
     * buffer is still cleared.
     */
    public void compress() throws IOException {

        // compress and write to stream
        if( compressor instanceof GzipState ) {
            ( (GzipState)compressor ).reset();
            ( (GzipState)compressor ).setInput( buffer.toByteArray() );
            ( (GzipState)compressor ).setListener( (ColumnValueSink)this );
            ( (GzipState)compressor ).setOutput( out );
            ( (GzipState)compressor ).setOptions(
              "CloseStreamAfterCompress=false" );
            ( (GzipState)compressor ).compress();
        }
        else
        if( compressor instanceof SnappyState ) {
            ( (SnappyState)compressor ).reset();
            ( (SnappyState)compressor ).setInput( buffer.toByteArray() );
            ( (SnappyState)compressor ).setListener( (StatusListener)this );
            ( (SnappyState)compressor ).setOutput( out );
            ( (SnappyState)compressor ).setOptions(
              "CloseStreamAfterCompress=false");
            ( (SnappyState)compressor ).compress();
        }

        // The buffer is cleared only after a successful run, so the next call sees only new data.
        // If compress() throws, the buffered bytes are kept.
        buffer.reset();
    }

    // =========================================================================
    // listener callbacks
    // (intentionally do nothing)
    // =========================================================================

    @Override
    public void writeNullFlags( int nullCount, boolean[] values ) {
    }

    @Override
    public void writeBlock( int column ) {
    }

    @Override
    public void writeStringValues( String val, int offset, int valueCount,
      String charset, boolean[] nulls ) {
    }

    @Override
    public void writeStrings( String[] values, boolean[] nulls ) {
    }

    @Override
    public void writeBinary( byte[] val, String charset, long posdata,
      int valueCount ) {
    }
}
