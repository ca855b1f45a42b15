/*
 * Decompresses gzip or deflate content that arrives in pieces, and builds gzip-compressed or
 * passthrough input streams. setEncoding must be called with "gzip" or "deflate" first. It picks
 * the header buffer for that encoding, allocates the shared 64 KiB chunk and the output stack, and
 * creates the streaming or non-streaming inflater according to the streaming flag. decode buffers
 * incoming bytes until the gzip header or an optional zlib header can be stripped, then hands the
 * rest to the inflater and collects the result in output, which the three output getters read.
 * createStream does not touch the decoding state and only sets the stream field.
 */
package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

class ContentDecoder {
    /**
     * Read only by setEncoding, so a change takes effect with the decoder created by the next
     * setEncoding call.
     */
    private boolean streaming = true;
    private Inflater2 rawInflater = null;
    private RawInflater streamDecoder = null;
    /**
     * Non-null only while a gzip header is still being collected; header bytes accumulate here
     * across decode calls.
     */
    private ByteStack gzipBuffer = null;
    /**
     * Non-null only until the first two deflate bytes have been seen, which decide whether a zlib
     * header is present.
     */
    private ByteStack deflateBuffer = null;
    private ByteStack output = null;
    /**
     * Scratch space for each inflate call, allocated once and kept across reset.
     */
    private byte[] chunk = null;
    private boolean passthrough = false;
    private String encoding = null;
    private InputStream stream = null;

    /**
     * Drops the decoders and header buffers and empties output, but keeps chunk, the output object
     * and both flags; setEncoding must be called again before decode.
     */
    public void reset() {
        this.rawInflater = null;
        this.streamDecoder = null;
        this.gzipBuffer = null;
        if(this.output != null) {
            this.output.reset();
        }
        this.encoding = null;
        this.stream = null;
        this.deflateBuffer = null;
    }

    public boolean isStreaming() {
        return this.streaming;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public String getEncoding() {
        return this.encoding;
    }

    /**
     * Any name other than "gzip" or "deflate" is ignored and leaves the previous state untouched;
     * otherwise exactly one of the two header buffers is created.
     */
    public void setEncoding(String encodingName) {
        if(encodingName.equals("gzip") || encodingName.equals("deflate")) {
            this.gzipBuffer = (encodingName.equals("gzip") ? new ByteStack() : null);
            this.deflateBuffer = (encodingName.equals("deflate") ? new ByteStack() : null);

            if(this.chunk == null) {
                this.chunk = new byte[65536];
            }

            if(this.output == null) {
                this.output = new ByteStack(65536);
            } else {
                this.output.reset();
            }

            if(this.streaming) {
                this.streamDecoder = new RawInflater();
            } else {
                this.rawInflater = new Inflater2();
            }

            this.encoding = encodingName;
        }
    }

    /**
     * Returns false while the buffered gzip or deflate header is still incomplete, keeping the
     * bytes for the next call. Returns true once a batch has been inflated into output, which is
     * cleared first so it holds only this call's result.
     */
    public boolean decode(byte[] data, int offset, int length) {
        byte[] buffer = null;
        int index = 0;
        int count = 0;

        // Strip the GZIP header
        if(this.gzipBuffer != null) {
            this.gzipBuffer.append(data, offset, length);

            index = 0;
            buffer = this.gzipBuffer.toByteArray();

            // Three bytes are needed for the magic and method check; a mismatch throws rather than
            // waiting for more data.
            if(index + 3 > buffer.length) {
                return false;
            }

            if(buffer[index++] != 0x1F || buffer[index++] != (byte) 0x8B || buffer[index++] != 8) {
                throw new ChecksumException(102, "The GZIP header is invalid.");
            }

            // With index at 3, this asks for 10 bytes in total: the flag byte plus the six fixed
            // bytes skipped below.
            if(index + 7 > buffer.length) {
                return false;
            }

            byte flag;

            flag = buffer[index++];
            // A flag byte with any bit of 0xD0 set is rejected.
            if((flag & 0xD0) != 0) {
                throw new ChecksumException(102, "The GZIP header is invalid.");
            }

            // Skips four bytes and then two single bytes, leaving index at 10 when no optional
            // fields follow.
            index += 4;
            index++;
            index++;

            // Skip extra field
            if((flag & 0x04) != 0) {
                byte fixedByte1;
                byte fixedByte2;

                if(index + 2 > buffer.length) {
                    return false;
                }

                fixedByte1 = buffer[index++];
                // A length byte equal to 0xFF is rejected.
                if(fixedByte1 == (byte) 0xFF) {
                    throw new ChecksumException(102, "The GZIP header is invalid.");
                }

                fixedByte2 = buffer[index++];
                if(fixedByte2 == (byte) 0xFF) {
                    throw new ChecksumException(102, "The GZIP header is invalid.");
                }

                // Little-endian length, e.g. bytes 0x10, 0x01 give 16 + 256 = 272 bytes to skip.
                int extraLength = (0xFF & fixedByte1) + ((0xFF & fixedByte2) << 8);

                if(index + extraLength > buffer.length) {
                    return false;
                }

                for(int i = 0; i < extraLength; i++) {
                    index++;
                }
            }

            // Skip file name
            if((flag & 0x08) != 0) {
                // Scans to just past the terminating zero byte; the check after the loop asks for
                // more data unless at least one byte follows it.
                while(index < buffer.length) {
                    if(buffer[index++] == 0) {
                        break;
                    }
                }

                if(index >= buffer.length) {
                    return false;
                }
            }

            // Skip file comment
            if((flag & 0x10) != 0) {
                while(index < buffer.length) {
                    if(buffer[index++] == 0) {
                        break;
                    }
                }

                if(index >= buffer.length) {
                    return false;
                }
            }

            // Skip header CRC
            if((flag & 0x02) != 0) {
                // The two header CRC bytes are skipped without being checked.
                if(index + 2 > buffer.length) {
                    return false;
                }

                index++;
                index++;
            }

            // The bytes after the header become the inflater input. Clearing both buffers makes
            // later calls skip header handling and inflate their data directly.
            buffer = CryptoUtil.subArray(buffer, index, buffer.length - index);
            data = buffer;
            offset = 0;
            length = buffer.length;
            this.gzipBuffer = null;
            this.deflateBuffer = null;
        }

        // Strip the zlib header if present
        if(this.deflateBuffer != null) {
            // Fewer than two buffered bytes are kept until the next call.
            this.deflateBuffer.append(data, offset, length);

            if(this.deflateBuffer.length() < 2) {
                return false;
            }

            int b1 = this.deflateBuffer.byteAt(0) & 0xFF;
            int b2 = this.deflateBuffer.byteAt(1) & 0xFF;

            // 0x78 followed by one of these four bytes is treated as a zlib header and dropped;
            // anything else goes to the inflater unchanged as raw deflate data.
            if(b1 == 0x78 && (b2 == 0x01 || b2 == 0x5E || b2 == 0x9C || b2 == 0xDA)) {
                buffer = this.deflateBuffer.getBytesFrom(2);
            } else {
                buffer = this.deflateBuffer.toByteArray();
            }

            data = buffer;
            offset = 0;
            length = buffer.length;
            this.deflateBuffer = null;
        }

        count = 0;
        this.output.clear();
        // The do-while calls inflate at least once, even for zero input bytes. It repeats while
        // the decoder reports unread input, so output larger than one 64 KiB chunk is collected
        // over several appends.
        if(this.streaming) {
            this.streamDecoder.setInput(data, offset, length);
            do {
                count = this.streamDecoder.inflate(this.chunk, 0, this.chunk.length);
                this.output.append(this.chunk, 0, count);
            } while(this.streamDecoder.getRemaining() > 0);
        } else {
            this.rawInflater.setInput(data, offset, length);
            do {
                count = this.rawInflater.inflate(this.chunk, 0, this.chunk.length);
                this.output.append(this.chunk, 0, count);
            } while(this.rawInflater.getRemaining() > 0);
        }
        return true;
    }

    public byte[] getOutput() {
        return this.output.getBytes();
    }

    public int getOutputLength() {
        return this.output.length();
    }

    public byte[] getOutputBytes() {
        return this.output.toByteArray();
    }

    public boolean isPassthrough() {
        return this.passthrough;
    }

    public void setPassthrough(boolean value) {
        this.passthrough = value;
    }

    public InputStream getStream() {
        return this.stream;
    }

    /**
     * Passthrough returns a HeaderInputStream over header and source with no compression.
     * Otherwise the header and all of source are gzip-compressed into memory and wrapped in a
     * ByteArrayInputStream. The passthrough parameter chooses the mode, not the field.
     */
    public InputStream createStream(byte[] header, InputStream source, boolean passthrough) throws IOException {
        // Cleared first so that a failure below leaves no stream from an earlier call.
        this.stream = null;

        // build stream using passthrough mode
        if(passthrough) {
            this.stream = new HeaderInputStream(header, source);
            return this.stream;
        }

        // build stream using gzip compression
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPOutputStream encoder = new GZIPOutputStream(output);

        if(header != null && header.length > 0) {
            encoder.write(header, 0, header.length);
        }

        if(source != null) {
            int count;
            byte[] buffer = new byte[4096];

            // Reading stops at the first read that returns zero or end of stream.
            while((count = source.read(buffer, 0, buffer.length)) > 0) {
                encoder.write(buffer, 0, count);
            }
        }

        // finish writes the gzip trailer before the compressed bytes are taken.
        encoder.finish();
        encoder.close();
        this.stream = new ByteArrayInputStream(output.toByteArray());
        return this.stream;
    }
}
