/*
 * Reads a stream in the Snappy framing format. The array read method pulls chunks from the source
 * through readChunk until enough decoded bytes are buffered in a ByteStack, then hands them out.
 * readChunk parses a one-byte type and a three-byte length. It checks the masked CRC-32C of
 * compressed and uncompressed chunks, skips identifier and reserved skippable chunks, and rejects
 * reserved unskippable ones. readIdentifier separately checks the leading identifier chunk, and
 * single-byte read is unsupported.
 */
package TelveTra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SnappyInputStream extends InputStream {

  /**
   * The full identifier chunk, including its type and length bytes. readIdentifier compares it
   * byte for byte.
   */
  public static final byte[] SNAPPY_STREAM_IDENTIFIER = new byte[]{
    (byte) 0xff, 0x06, 0x00, 0x00, 's', 'N', 'a', 'P', 'p', 'Y'
  };

  /**
   * By default close leaves the source open, and setCloseUnderlying(true) changes that.
   */
  private boolean closeUnderlying = false;
  private InputStream source = null;
  /**
   * Decoded bytes that have not yet been returned to the caller. It can hold more than one read
   * asks for.
   */
  private ByteStack decoded = new ByteStack();
  private boolean endOfSource = false;

  public SnappyInputStream(InputStream input) {
    this.source = input;
  }

  @Override
  public int read() {
    // Callers must use the array form of read.
    throw new ArchiveException("not implemented read()");
  }

  @Override
  public int read(byte[] ary, int off, int count) throws IOException {
    // Decoding continues until count bytes are buffered or the source ends; -1 is returned at the
    // end.
    while (decoded.size() < count && !endOfSource) {
      readChunk();
    }

    byte[] decodedAry = decoded.getBuffer();
    // For example, with count 100 and 40 bytes buffered at the end of the source, all 40 are
    // copied and the buffer is cleared. With count 10, 10 are copied and the remaining 30 stay
    // buffered.
    if (count >= decoded.size()) {
      int len = decoded.size();
      // -1 is returned only when the buffer is empty at the end of the source. A count of 0
      // returns 0.
      if (len == 0 && count > 0 && endOfSource) {
        return -1;
      }
      System.arraycopy(decodedAry, 0, ary, off, len);
      decoded.clear();
      return len;
    }

    System.arraycopy(decodedAry, 0, ary, off, count);
    decoded.remove(0, count);
    return count;
  }

  public void readIdentifier() throws IOException {
    byte[] buff = new byte[SNAPPY_STREAM_IDENTIFIER.length];
    // A source shorter than the identifier fails in readFully before any comparison is made.
    readFully(buff);
    for (int i = 0; i < buff.length; i++) {
      if (buff[i] != SNAPPY_STREAM_IDENTIFIER[i]) {
        throw new ArchiveException("Invalid Identifier frame.");
      }
    }
  }

  public void setCloseUnderlying(boolean b) {
    closeUnderlying = b;
  }

  @Override
  public void close() {
    if (closeUnderlying) {
      try {
        source.close();
      }
      catch (IOException e) {
        throw new ArchiveException(e);
      }
    }
  }

  private void readChunk() throws IOException {
    int type = source.read();
    // End of input at a chunk boundary is the normal end of the stream. End of input inside a
    // chunk fails in readFully instead.
    if (type == -1) {
      endOfSource = true;
      return;
    }

    // 24-bit little-endian chunk length; 0xff chunks are skipped.
    byte[] b = new byte[3];
    readFully(b);
    // For example, the length bytes 0x10 0x00 0x00 give 16.
    int len = (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16);
    if (type == 0xff) {
      source.skip(len);
    }
    else if ((type == 0 || type == 0x01) && len < 4) {
      throw new ArchiveException("Snappy format error, invalid chunk length");
    }
    // Compressed ,crc, 2^24-1 bytes.
    else if (type == 0) {
      b = new byte[4];
      readFully(b);
      // The CRC is stored little-endian, and it is assembled in a long so the top bit stays
      // unsigned.
      long crc = (b[0] & 0xff)
        | ((long) (b[1] & 0xff) << 8)
        | ((long) (b[2] & 0xff) << 16)
        | ((long) (b[3] & 0xff) << 24);
      // The payload is the chunk length minus the 4 CRC bytes.
      byte[] compressed = new byte[len - b.length];
      readFully(compressed);
      ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
      SnappyBlockInputStream is = new SnappyBlockInputStream(bais);
      is.readHeader();
      // Masking treats the header value as unsigned, so a huge value fails the check below instead
      // of going negative.
      long uncompressedLength = is.getUncompressedLength() & 0xffffffffL;
      // The framing format limits the uncompressed data of a chunk to 65536 bytes.
      if (uncompressedLength > 65536L) {
        throw new ArchiveException("Snappy format error, invalid uncompressed length");
      }
      byte[] decoded = new byte[(int) uncompressedLength];
      int decompressed = is.read(decoded);
      Crc32cChecksum v = new Crc32cChecksum();
      v.update(decoded, 0, decompressed);
      // The checksum covers the decompressed bytes that were actually produced, and it is masked
      // before comparison.
      if (maskCrc(v.getValue()) == crc) {
        this.decoded.append(decoded, 0, decompressed);
      } else {
        throw new ArchiveException("CRC failed.");
      }
    }
    // Uncompressed, crc, 2^24-1 bytes.
    else if (type == 0x01) {
      b = new byte[4];
      readFully(b);
      long crc = (b[0] & 0xff)
        | ((long) (b[1] & 0xff) << 8)
        | ((long) (b[2] & 0xff) << 16)
        | ((long) (b[3] & 0xff) << 24);
      // Uncompressed chunks carry their data directly after the CRC, and the CRC again covers
      // these bytes.
      byte[] decoded = new byte[len - b.length];
      readFully(decoded);
      Crc32cChecksum v = new Crc32cChecksum();
      v.update(decoded, 0, decoded.length);
      if (maskCrc(v.getValue()) == crc) {
        this.decoded.appendAll(decoded);
      } else {
        throw new ArchiveException("CRC failed.");
      }
    }
    // reserved
    else if (type >= 0x80 && type <= 0xfe) {
      // Reserved skippable chunks are dropped without being read.
      source.skip(len);
    }
    // reserved unskippable
    else if (type >= 0x02 && type <= 0x7f) {
      throw new ArchiveException("Snappy format error, unskippable block");
    }
  }

  /**
   * Rotates the 32-bit CRC right by 15 bits, then adds the constant modulo 2^32. The + binds
   * before the &, and the final mask removes both the bits shifted above 32 and the sign extension
   * of the int constant.
   */
  public long maskCrc(long c) {
    c &= 0xffffffffL;
    return ((c >>> 15) | (c << 17)) + 0xa282ead8 & 0xffffffffL;
  }

  private void readFully(byte[] ary) throws IOException {
    int offset = 0;
    int remaining = ary.length;
    // A single read may return fewer bytes than asked, so reading loops. A return of 0 or -1
    // counts as a premature end.
    while (remaining > 0) {
      int read = source.read(ary, offset, remaining);
      if (read > 0) {
        offset += read;
        remaining -= read;
      } else {
        throw new ArchiveException("stream end");
      }
    }
  }
}
