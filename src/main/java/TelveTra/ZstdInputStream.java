/*
 * Decompresses a Zstandard stream one frame at a time behind the plain InputStream interface. read
 * drains the current frame's decoded stream and calls openFrame when it runs dry. openFrame
 * verifies the finished frame's checksum, stops at end of input, or parses the next magic number
 * and header and resets the reused frame decoder. The header sizes the decoder through outputSize,
 * and the checksum hash is fed by every read and checked when the next frame opens.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Internal implementation of {@link InputStream} based on Zstd compression
 */
class ZstdInputStream extends InputStream
{
    private InputStream source;
    /**
     * Null before the first frame and between frames, which is what makes read call openFrame.
     */
    private InputStream decodedStream;
    private byte[] buffer;

    private FrameHeader header;
    /**
     * Hash of the current frame's decoded output. It is null when that frame carries no checksum,
     * and after close.
     */
    private StreamHash64 checksum;
    private ZstdBlockStream.FrameDecoder frameDecoder;

    /**
     * Set once the source is exhausted at a frame boundary. After that every read returns -1
     * without touching the source.
     */
    private boolean ended;

    ZstdInputStream(InputStream source)
    {
        // A pushback capacity of one lets isStreamEnded probe for end of input without losing a
        // byte. isStreamEnded casts source back to this type, so source must stay a
        // PushbackInputStream.
        this.source = new PushbackInputStream(source, 1);
        this.buffer = new byte[1];
    }

    @Override
    public int read()
            throws IOException
    {
        if (-1 != read(buffer, 0, 1)) {
            // The mask turns a signed byte such as 0xFF (-1) into 255, so a data byte is never
            // confused with end of stream.
            return buffer[0] & 0xFF;
        }

        return -1;
    }

    @Override
    public int read(byte[] data, int offset, int len)
            throws IOException
    {
        if (ended) {
            return -1;
        }

        if (decodedStream == null) {
            openFrame();
            if (ended) {
                return -1;
            }
        }

        int readSize = decodedStream.read(data, offset, len);
        // A -1 means the current frame is drained, not the stream. The loop closes it and opens
        // the next frame until bytes arrive or openFrame sets ended, so one call can cross several
        // frames.
        while (readSize == -1) {
            decodedStream.close();
            decodedStream = null;

            openFrame();
            if (ended) {
                return -1;
            }

            readSize = decodedStream.read(data, offset, len);
        }

        // Hashes readSize bytes, not len, so the hash covers exactly the decoded bytes handed to
        // the caller.
        if (checksum != null && len > 0) {
            updateChecksum(data, offset, readSize);
        }

        return readSize;
    }

    @Override
    public void close()
            throws IOException
    {
        buffer = null;
        // The wrapped source is dropped here but not closed, so closing the underlying stream
        // stays with its creator.
        source = null;
        checksum = null;

        try {
            if (decodedStream != null) {
                decodedStream.close();
                decodedStream = null;
            }
        }
        catch (Exception e) {
            // ignore
        }
    }

    private void openFrame()
            throws IOException
    {
        // A finished frame is verified against its trailing checksum before the next frame is
        // read. The stream ends when the source has no more bytes.
        if (isFrameComplete()) {
            if (checksum != null) {
                verifyChecksum();
            }

            if (isStreamEnded()) {
                ended = true;
                return;
            }
        }

        // On the first call frameDecoder is null, so isFrameComplete is false and parsing starts
        // directly at the magic number.
        readMagicNumber();
        readHeader();

        // readHeader must run first, because outputSize reads this.header.
        final int maxBlockSize = outputSize();
        final ZstdBlockStream.BlockInput bufStream = new ZstdBlockStream.BlockInput(source, 128 * 1024, buffer);
        if (frameDecoder == null) {
            this.frameDecoder = new ZstdBlockStream.FrameDecoder(bufStream, maxBlockSize);
        }

        // reset runs for every frame, including the first one right after construction, and points
        // the decoder at a fresh block input over the same source.
        frameDecoder.reset(bufStream, maxBlockSize);
        this.decodedStream = new ZstdBlockStream(frameDecoder);

        // A fresh hash starts for each checksummed frame. The checksum field is cleared when the
        // new frame has no checksum.
        if (header.descriptor.hasChecksum) {
            checksum = new StreamHash64(0);
        }
        else {
            checksum = null;
        }
    }

    private void readMagicNumber()
            throws IOException
    {
        // 0xFD2FB528 is the standard Zstandard frame magic, and 0x184D2A50 through 0x184D2A5F is
        // the skippable-frame range.
        long magic = ByteUtils.readUnsigned(source, 4);

        // Skip skippable frames
        while (0x184D2A50L <= magic && magic <= 0x184D2A5FL) {
            skipSkippableFrame();

            magic = ByteUtils.readUnsigned(source, 4);
        }

        if (magic != 0xFD2FB528L) {
            throw new IOException("Unable to decode z-standard data, unknown magic number '" + magic + "'");
        }
    }

    private void readHeader()
            throws IOException
    {
        try {
            // Builds into a local header and assigns this.header only after every check passes, so
            // a rejected header never replaces the previous one.
            FrameHeader header = new FrameHeader();
            int frameHeaderDescriptor = ByteUtils.readByte(source);
            // Bits 0 and 1 give the dictionary id size, bit 5 marks a single segment and bit 2 a
            // checksum. For a value of 0 to 255, the shift by 6 leaves the top two bits as the
            // content size flag.
            header.descriptor.dictIdFlag = frameHeaderDescriptor & 0b11;
            header.descriptor.contentSizeFlag = frameHeaderDescriptor >>> 6;
            header.descriptor.singleSegment = (frameHeaderDescriptor & (1 << 5)) != 0;
            header.descriptor.hasChecksum = (frameHeaderDescriptor & (1 << 2)) != 0;

            header.windowSize = -1;

            // window size
            if (!header.descriptor.singleSegment) {
                int windowByte = ByteUtils.readByte(source);
                int exponent = windowByte >>> 3;
                int mantissa = windowByte & 0b111;

                // Example: a window byte of 0x23 gives exponent 4 and mantissa 3. The base is then
                // 1 << 14 = 16384, and the window is 16384 + 2048 * 3 = 22528 bytes.
                int base = 1 << (10 + exponent);
                int windowLog = base + (base / 8) * mantissa;
                header.windowSize = windowLog;
            }

            // dictionary id
            switch (header.descriptor.dictIdFlag) {
                case 0:
                    header.dictionaryId = -1;
                    break;

                case 1:
                    header.dictionaryId = ByteUtils.readByte(source);
                    break;

                case 2:
                    header.dictionaryId = ByteUtils.readUnsigned(source, 2);
                    break;

                case 3:
                    header.dictionaryId = ByteUtils.readUnsigned(source, 4);
                    break;

                default:
                    header.dictionaryId = -1;
                    break;
            }

            // Case 0 leaves -1, so a frame without a dictionary passes. Any id actually read is
            // rejected unless it is -1.
            if (header.dictionaryId != -1) {
                throw new IOException("Detected invalid frame header, custom dictionary is not supported");
            }

            // contentSize
            switch (header.descriptor.contentSizeFlag) {
                case 0:
                    if (header.descriptor.singleSegment) {
                        header.contentSize = ByteUtils.readUnsigned(source, 1);
                    }
                    else {
                        header.contentSize = -1;
                    }

                    break;

                case 1:
                    // The two-byte field is stored minus 256, so a stored 0 means 256 bytes.
                    header.contentSize = 256 + ByteUtils.readUnsigned(source, 2);
                    break;

                case 2:
                    header.contentSize = ByteUtils.readUnsigned(source, 4);
                    break;

                case 3:
                    header.contentSize = ByteUtils.readUnsigned(source, 8);
                    break;

                default:
                    header.contentSize = -1;
            }

            if (header.descriptor.singleSegment) {
                // A single-segment frame has no window byte, so its window is taken from the
                // content size.
                header.windowSize = header.contentSize;
            }

            if (header.windowSize == -1 && header.contentSize == -1) {
                throw new IOException("Detected invalid frame header, the contentSize or windowSize must be set");
            }

            // 8 << 20 is 8388608 bytes, and any larger window is rejected.
            if (header.windowSize > 8 << 20) {
                throw new IOException("Detected invalid frame header, the window size is invalid");
            }

            this.header = header;
        }
        catch (Exception e) {
            // Every failure in the block, including the IOExceptions thrown above, is rewrapped
            // with this message and kept as the cause.
            throw new IOException("Unable to decode z-standard frame header", e);
        }
    }

    private void skipSkippableFrame()
            throws IOException
    {
        int size = ByteUtils.readInt(source);
        // If fewer bytes are skipped than the frame declares, the frame is treated as malformed.
        int skipSize = ByteUtils.skip(source, size);

        if (skipSize != size) {
            throw new IOException("Unable to decode skippable frame, invalid skipping frame length");
        }
    }

    private void updateChecksum(byte[] data, int offset, int len)
    {
        if (checksum != null) {
            checksum.update(data, offset, len);
        }
    }

    private void verifyChecksum()
            throws IOException
    {
        // Compares the low 32 bits of the 64-bit digest with the 4 bytes that follow the finished
        // frame. Both values are cast to int, so the same 32 bits are compared.
        int computed = (int) checksum.digest();
        int stored = (int) ByteUtils.readUnsigned(source, 4);

        if (stored != computed) {
            throw new IOException("Bad frame checksum");
        }
    }

    private int outputSize()
    {
        // Negative means absent. For example, a window of 16384 and a content size of 1000 give
        // 1000, and with no content size the window alone is used.
        if (header.contentSize < 0) {
            return (int) header.windowSize;
        }

        if (header.windowSize < 0) {
            return (int) header.contentSize;
        }

        return (int) Math.min(header.windowSize, header.contentSize);
    }

    private boolean isFrameComplete()
    {
        // Returns false until a frame has been opened.
        return (frameDecoder != null) ? frameDecoder.finished : false;
    }

    private boolean isStreamEnded()
            throws IOException
    {
        // Treats a source with no more bytes as end of stream, and a null source as not ended.
        if (source == null) {
            return false;
        }
        // Reads one probe byte and pushes it back, so the next readMagicNumber still sees it.
        int next = source.read();
        if (next == -1) {
            return true;
        }
        ((PushbackInputStream) source).unread(next);
        return false;
    }

    /**
     * Holds the values parsed from one frame header. windowSize, dictionaryId and contentSize use
     * -1 for absent.
     */
    static class FrameHeader
    {
        public FrameDescriptor descriptor;
        public long windowSize;
        public long dictionaryId;
        public long contentSize;

        static class FrameDescriptor
        {
            public int contentSizeFlag;
            public boolean singleSegment;
            public boolean hasChecksum;
            public int dictIdFlag;

            private FrameDescriptor()
            {
            }
        }

        private FrameHeader()
        {
            this.descriptor = new FrameDescriptor();
        }
    }
}
