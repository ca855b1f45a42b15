/*
 * Models binary content as composable parts that each know their byte count in advance and can
 * write themselves to an OutputStream. The static factories wrap arrays, array ranges, Binary
 * slices, input streams, growing buffers and integers in small subclasses, and Concat joins parts
 * in order. toBytes sizes a buffer from size(), lets writeTo fill it and returns that buffer's
 * backing array, so size() and writeTo must agree. toByteString and toInputStream build on
 * toBytes.
 */
package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public abstract class ByteSequence
{
    /**
     * Shared zero-length sequence, created once by the static initializer below.
     */
    public static Empty EMPTY;
    
    public static ByteSequence concat(final ByteSequence byteSequence, final ByteSequence byteSequence2) {
        final ByteSequence[] array = { byteSequence, byteSequence2 };
        // The first part is written before the second.
        return new Concat(ArrayUtils.asList(array));
    }
    
    public static ByteSequence ofList(final ArrayList<ByteSequence> list) {
        // Concat keeps this list itself, so parts added afterwards are written by writeTo but are
        // not counted in size().
        return new Concat(list);
    }
    
    public static ByteSequence fromStream(final InputStream inputStream, final int n) {
        // n is taken as the byte count; nothing is read until the sequence is written or
        // converted.
        return new InputStreamPart(inputStream, n);
    }
    
    public static ByteSequence fromSlice(final Binary binary, final int n, final int n2) {
        return new Slice(binary, n, n2);
    }
    
    public static ByteSequence fromBytes(final byte[] array) {
        // The array is held by reference, so changing it later changes what is written.
        return new BytesPart(array, 0, array.length);
    }
    
    static ByteSequence fromBuffer(final ByteArrayOutputStream byteArrayOutputStream) {
        return new StreamBuffer(byteArrayOutputStream);
    }
    
    public static ByteSequence fromByteRange(final byte[] array, final int n, final int n2) {
        return new BytesPart(array, n, n2);
    }
    
    public static ByteSequence fromFixedInt(final int n) {
        return new Fixed32(n);
    }
    
    public static ByteSequence fromVarInt(final int n) {
        return new VarInt(n);
    }
    
    public static ByteSequence flatten(final ByteSequence byteSequence) throws IOException {
        // Writes every part into one array and wraps it in a single BytesPart, so later writes no
        // longer read the original parts or streams.
        return fromBytes(byteSequence.toBytes(-1));
    }
    
    public abstract long size();
    
    public abstract void writeTo(final OutputStream p0) throws IOException;
    
    public byte[] toBytes(final int n) throws IOException {
        // The long size is narrowed to int, so the content must stay under Integer.MAX_VALUE
        // bytes.
        final ExposedBuffer exposedBuffer = new ExposedBuffer((int)this.size());
        this.writeTo(exposedBuffer);
        // The base version ignores n. The backing array is returned as is; its length equals
        // size() only when writeTo wrote exactly that many bytes, since the buffer grows if more
        // arrive and keeps trailing zero bytes if fewer do.
        return exposedBuffer.getBuffer();
    }
    
    // Zig-zag encoding of a signed value.
    public static ByteSequence fromSignedInt(final int n) {
        // Shifting left makes room for the sign, and n >> 31 is all ones for negatives, so 0, -1,
        // 1, -2 become 0, 1, 2, 3; for example -1 gives -2 ^ -1 = 1.
        return new VarInt(n << 1 ^ n >> 31);
    }
    
    public static ByteSequence fromSignedLong(final long n) {
        // Same mapping for 64-bit values, with the arithmetic shift by 63 spreading the sign bit.
        return new VarLong(n << 1 ^ n >> 63);
    }
    
    public Binary toByteString(final int n) throws IOException {
        return new Binary(this.toBytes(n));
    }
    
    public InputStream toInputStream() throws IOException {
        // The whole content is materialised first; toByteString(-1) asks for the full length.
        return new StreamAdapter(this.toByteString(-1));
    }
    
    static {
        ByteSequence.EMPTY = new Empty();
    }
    
    /**
     * Writes nothing and reports size 0, so it adds nothing inside a Concat.
     */
    public static class Empty extends ByteSequence
    {
        @Override
        public void writeTo(final OutputStream outputStream) {
        }
        
        @Override
        public long size() {
            return 0L;
        }
        
        @Override
        public Binary toByteString(final int n) {
            throw new NotImplementedException();
        }
    }
    
    /**
     * A window of length bytes starting at offset inside a Binary.
     */
    public static class Slice extends ByteSequence
    {
        public final Binary bytes;
        public final int offset;
        public final int length;
        
        public Slice(final Binary bytes, final int offset, final int length) {
            this.bytes = bytes;
            this.offset = offset;
            this.length = length;
        }
        
        @Override
        public void writeTo(final OutputStream outputStream) {
            throw new NotImplementedException();
        }
        
        @Override
        public Binary toByteString(final int n) {
            final Binary binary = new Binary(0);
            binary.setData(this.bytes.getData());
            binary.setPosition(this.offset);
            // An n other than -1 overrides the slice length: offset 10, length 5 and n 3 give
            // position 10 and limit 13, while n -1 gives limit 15.
            if (n != -1) {
                binary.setLimit(this.offset + n);
            }
            else {
                binary.setLimit(this.offset + this.length);
            }
            return binary;
        }
        
        @Override
        public long size() {
            return this.length;
        }
    }
    
    /**
     * A range of a byte array: offset is the first index and length the byte count, both passed
     * straight to OutputStream.write.
     */
    static class BytesPart extends ByteSequence
    {
        public final byte[] data;
        public final int offset;
        private final int length;
        
        public BytesPart(final byte[] data, final int offset, final int length) {
            this.data = data;
            this.offset = offset;
            this.length = length;
        }
        
        @Override
        public void writeTo(final OutputStream outputStream) throws IOException {
            outputStream.write(this.data, this.offset, this.length);
        }
        
        @Override
        public Binary toByteString(final int n) {
            return new Binary(this.data, this.offset, this.length);
        }
        
        @Override
        public long size() {
            return this.length;
        }
    }
    
    public static class Concat extends ByteSequence
    {
        private final long totalSize;
        private final ArrayList<ByteSequence> parts;
        
        public Concat(final ArrayList<ByteSequence> parts) {
            this.parts = parts;
            long totalSize = 0L;
            final Iterator<ByteSequence> iterator = parts.iterator();
            while (iterator.hasNext()) {
                // Summed once here; parts whose size changes later, such as a StreamBuffer, are
                // not counted again.
                totalSize += iterator.next().size();
            }
            this.totalSize = totalSize;
        }
        
        @Override
        public void writeTo(final OutputStream outputStream) throws IOException {
            final Iterator<ByteSequence> iterator = this.parts.iterator();
            while (iterator.hasNext()) {
                iterator.next().writeTo(outputStream);
            }
        }
        
        @Override
        public long size() {
            return this.totalSize;
        }
    }
    
    static class InputStreamPart extends ByteSequence
    {
        public final InputStream stream;
        private final int length;
        
        public InputStreamPart(final InputStream stream, final int length) {
            this.stream = stream;
            this.length = length;
        }
        
        @Override
        public void writeTo(final OutputStream outputStream) throws IOException {
            // Each call reads the next bytes from the stream, so writing the same part twice
            // writes different data.
            outputStream.write(this.toBytes(-1));
        }
        
        /**
         * read() is repeated until the array is full or the stream ends; bytes missing at the end
         * of the stream stay zero.
         */
        @Override
        public byte[] toBytes(final int n) throws IOException {
            // An n of -1 means the declared length; any other n sets the array size instead.
            final byte[] array = new byte[(n == -1) ? this.length : n];
            int total = 0;
            while (total < array.length) {
                final int count = this.stream.read(array, total, array.length - total);
                if (count < 0) {
                    break;
                }
                total += count;
            }
            return array;
        }
        
        @Override
        public long size() {
            return this.length;
        }
    }
    
    /**
     * Wraps a ByteArrayOutputStream that may keep growing; size() reports the count seen at
     * construction or at the last writeTo.
     */
    static class StreamBuffer extends ByteSequence
    {
        private ByteArrayOutputStream stream;
        private long size;
        
        public StreamBuffer(final ByteArrayOutputStream stream) {
            this.stream = stream;
            this.size = stream.size();
        }
        
        @Override
        public void writeTo(final OutputStream outputStream) throws IOException {
            outputStream.write(this.stream.toByteArray());
            // Refreshed after writing so the next size() matches what was just written.
            this.size = this.stream.size();
        }
        
        @Override
        public long size() {
            return this.size;
        }
    }
    
    static class VarLong extends ByteSequence
    {
        private final long value;
        
        public VarLong(final long value) {
            this.value = value;
        }
        
        @Override
        public void writeTo(final OutputStream outputStream) {
            throw new NotImplementedException();
        }
        
        // Number of 7-bit groups needed for the value, at least one.
        @Override
        public long size() {
            // With c the value returned by leadingZeros64: c 64 gives 6 / 7 = 0, raised to 1
            // below; c 57 gives 13 / 7 = 1; c 0 gives 70 / 7 = 10.
            final int n = (70 - VarIntUtil.leadingZeros64(this.value)) / 7;
            return (n == 0) ? 1 : n;
        }
    }
    
    static class VarInt extends ByteSequence
    {
        private final int value;
        
        public VarInt(final int value) {
            this.value = value;
        }
        
        @Override
        public void writeTo(final OutputStream outputStream) throws IOException {
            VarIntUtil.writeVarInt(this.value, outputStream);
        }
        
        @Override
        public Binary toByteString(final int n) throws IOException {
            return new Binary(this.toBytes(n));
        }
        
        @Override
        public long size() {
            // Same count for 32 bits: c 32 gives 0, raised to 1; c 25 gives 13 / 7 = 1; c 24 gives
            // 14 / 7 = 2; c 0 gives 38 / 7 = 5.
            final int n = (38 - VarIntUtil.leadingZeros32(this.value)) / 7;
            return (n == 0) ? 1 : n;
        }
    }
    
    static class Fixed32 extends ByteSequence
    {
        private final int value;
        
        public Fixed32(final int value) {
            this.value = value;
        }
        
        @Override
        public void writeTo(final OutputStream outputStream) throws IOException {
            VarIntUtil.writeFixed32(outputStream, this.value);
        }
        
        @Override
        public Binary toByteString(final int n) {
            throw new NotImplementedException();
        }
        
        @Override
        public long size() {
            return 4L;
        }
    }
    
    /**
     * Subclass whose only addition is exposing the protected backing array buf to toBytes.
     */
    static final class ExposedBuffer extends ByteArrayOutputStream
    {
        public ExposedBuffer(final int n) {
            super(n);
        }
        
        public byte[] getBuffer() {
            return this.buf;
        }
    }
}
