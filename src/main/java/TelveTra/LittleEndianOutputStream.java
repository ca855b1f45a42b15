package TelveTra;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class contains common functionality for writing data in little endian format
 * to an output stream.
 */
public class LittleEndianOutputStream extends OutputStream
{
    // =========================================================================
    // variables
    // =========================================================================

    /** the wrapped output stream. */
    private final OutputStream out;

    /** write buffer for more than 1 byte at once - always 8 large. */
    private byte[] buffer = new byte[ 8 ];

    // =========================================================================
    // constructor
    // =========================================================================

    /**
     * Creates an output stream.
     *
     * @param out the wrapped output stream.
     */
    public LittleEndianOutputStream( OutputStream out ){

        this.out = out;
    }

    // =========================================================================
    // OutputStream implementation
    // =========================================================================

    @Override
    public void write( int b ) throws IOException {

        out.write( b );
    }

    @Override
    public void write( byte[] b, int off, int len ) throws IOException {

        out.write( b, off, len );
    }

    @Override
    public void flush() throws IOException {

        out.flush();
    }

    // =========================================================================
    // methods
    // =========================================================================

    /**
     * Writes 4 bytes in little endian.
     *
     * @param v the content (32 bits as int).
     *
     * @throws IOException if writing to wrapped stream fail.
     */
    public void writeInt( int v ) throws IOException {

        // The lowest byte goes first, so 0x12345678 is written as 78 56 34 12.
        out.write( ( v >>> 0 ) & 0xFF );
        out.write( ( v >>> 8 ) & 0xFF );
        out.write( ( v >>> 16 ) & 0xFF );
        out.write( ( v >>> 24 ) & 0xFF );
    }

    /**
     * Writes 8 bytes in little endian.
     *
     * @param v the content (64 bits as long).
     *
     * @throws IOException if writing to wrapped stream fail.
     */
    public void writeLong( long v ) throws IOException {

        // The shared buffer is refilled on each call so that all 8 bytes go out in one write.
        buffer[ 7 ] = (byte)(int)( v >>> 56 );
        buffer[ 6 ] = (byte)(int)( v >>> 48 );
        buffer[ 5 ] = (byte)(int)( v >>> 40 );
        buffer[ 4 ] = (byte)(int)( v >>> 32 );
        buffer[ 3 ] = (byte)(int)( v >>> 24 );
        buffer[ 2 ] = (byte)(int)( v >>> 16 );
        buffer[ 1 ] = (byte)(int)( v >>> 8 );
        // buffer[0] holds the lowest byte, so 0x0102030405060708L is written as 08 07 06 05 04 03
        // 02 01.
        buffer[ 0 ] = (byte)(int)( v >>> 0 );

        out.write( buffer, 0, 8 );
    }

    /**
     * Writes a float in little endian.
     *
     * @param v the content (32 bits as float).
     *
     * @throws IOException if writing to wrapped stream fail.
     */
    public void writeFloat( float v ) throws IOException {

        // The raw IEEE 754 bits are written as an int. 1.0f is 0x3F800000, which is written as 00
        // 00 80 3F.
        writeInt( Float.floatToIntBits( v ) );
    }

    /**
     * Writes a double in little endian.
     *
     * @param v the content (64 bits as double).
     *
     * @throws IOException if writing to wrapped stream fail.
     */
    public void writeDouble( double v ) throws IOException {

        // 1.0 is 0x3FF0000000000000, which is written as six 00 bytes followed by F0 3F.
        writeLong( Double.doubleToLongBits( v ) );
    }

    /**
     * Closes the wrapped output stream.
     *
     * @throws IOException if closing the wrapped stream fail.
     */
    @Override
    public void close() throws IOException {

        // Unlike CompressingOutputStream, this also closes the wrapped stream.
        out.close();
    }
}
