/*
 * Compresses and decompresses byte streams with variable-width LZW, in the layout that decompress
 * reads: a two-byte magic number, a flags byte, then codes packed least-significant bit first.
 * compress keeps its dictionary in two static open-addressing arrays, which is why it is
 * synchronized; decompress keeps its state in locals and rebuilds the dictionary from the codes.
 * Both pass each emitted chunk to an optional listener with a percentage of bytesRead over
 * totalBytes, so 50 of 200 bytes gives 25.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LzwCodec {
  /**
   * Hash table keyed by the pair of next byte and prefix code; -1 marks an empty slot, and
   * codeValues holds the code assigned at the same slot.
   */
  private static int[] hashKeys = new int[69019];
  private static int[] codeValues = new int[69019];

  public static synchronized void compress(InputStream input, OutputStream output, ProgressListener listener, long totalBytes) throws IOException {
    // 31 and 157 form 8093 as decompress reads them; 144 sets bit 0x80, read as block mode, and 16
    // in the low five bits, read as the widest code.
    output.write(31);
    output.write(157);
    output.write(144);
    for (int i = 0; i < 69019; i++) {
      hashKeys[i] = -1;
    }
    // Codes start 9 bits wide, and 257 is the first code free for new strings.
    int maxBits = 9;
    int maxCode = 1 << maxBits;
    int nextCode = 257;
    boolean atMaxCode = false;
    long bytesRead = 0;
    long bytesWritten = 0;
    long buffer = 0;
    int bufferBits = 0;
    int lastCode = 0;
    int next;
    while ((next = input.read()) != -1) {
      short currentByte = (short) (next & 0xff);
      bytesRead++;
      // The first byte only seeds lastCode; nothing is emitted until a second byte shows whether
      // the pair is already known.
      if (bytesRead <= 1) {
        lastCode = currentByte;
        continue;
      }
      // The width grows when nextCode passes maxCode: from 9 to 10 bits past 512, then 11 past
      // 1024, and at 16 bits maxCode becomes 65535. Past that the table is frozen and no new codes
      // are added.
      if (!atMaxCode && nextCode > maxCode) {
        if (maxBits < 16) {
          maxBits++;
          if (maxBits >= 16) {
            maxCode = (1 << maxBits) - 1;
          } else {
            maxCode = 1 << maxBits;
          }
        } else {
          atMaxCode = true;
        }
      }
      // codeInput is the first probe slot and stays below 65536; keyCandidate packs the byte above
      // the 16-bit prefix code, so it identifies the pair exactly.
      int codeInput = (currentByte << 8) ^ lastCode;
      int keyCandidate = (currentByte << 16) | lastCode;
      int foundIndex = hashKeys[codeInput];
      if (foundIndex != -1 && foundIndex != keyCandidate) {
        // On a collision, probe backwards by a fixed step derived from the first slot, wrapping
        // below zero, until the key or an empty slot turns up.
        int step = (69019 - codeInput) - 1;
        do {
          if ((codeInput -= step) < 0) {
            codeInput += 69019;
          }
        } while ((foundIndex = hashKeys[codeInput]) != keyCandidate && foundIndex != -1);
      }
      // A known pair extends the current string; otherwise the prefix code is emitted and the pair
      // gets the next code.
      if (foundIndex != -1) {
        lastCode = codeValues[codeInput];
      } else {
        buffer |= ((long) lastCode) << bufferBits;
        bufferBits += maxBits;
        // Past 32 pending bits the low four bytes are written and the rest shifted down; at most
        // 16 bits per code, the long never holds more than 48 bits.
        if (bufferBits > 32) {
          byte[] bytes = toBytes(buffer);
          if (listener != null) {
            int percent = 0;
            if (totalBytes != 0) {
              percent = (int) ((100L * bytesRead) / totalBytes);
            }
            listener.update(bytes, "", bytesRead, percent);
          }
          output.write(bytes, 0, bytes.length);
          buffer >>= 32;
          bufferBits -= 32;
        }
        if (!atMaxCode) {
          hashKeys[codeInput] = keyCandidate;
          codeValues[codeInput] = nextCode++;
        }
        lastCode = currentByte;
      }
    }
    // Emits the last pending code, then drains leftover bits a byte at a time, at most four bytes;
    // an empty input writes only the three header bytes.
    if (bytesRead > 0) {
      buffer |= ((long) lastCode) << bufferBits;
      bufferBits += maxBits;
      if (bufferBits > 32) {
        byte[] bytes = toBytes(buffer);
        if (listener != null) {
          int percent = 0;
          if (totalBytes != 0) {
            percent = (int) ((100L * bytesRead) / totalBytes);
          }
          listener.update(bytes, "", bytesRead, percent);
        }
        output.write(bytes, 0, bytes.length);
        buffer >>= 32;
        bufferBits -= 32;
      }
      int bytesWrittenInFinal = 0;
      while (bufferBits > 0 && bytesWrittenInFinal < 4) {
        byte b = (byte) (buffer & 0xff);
        bufferBits -= 8;
        if (listener != null) {
          int percent = 0;
          if (totalBytes != 0) {
            percent = (int) ((100L * bytesRead) / totalBytes);
          }
          listener.update(new byte[]{b}, "", bytesRead, percent);
        }
        output.write(b);
        buffer >>= 8;
        bytesWrittenInFinal++;
      }
    }
  }

  private static byte[] toBytes(long bits) {
    byte[] bytes = new byte[4];
    for (int i = 0; i < 4; i++) {
      bytes[i] = (byte) (bits & 0xFF);
      bits >>>= 8;
    }
    return bytes;
  }

  public static void decompress(InputStream input, OutputStream output, ProgressListener listener, long totalBytes) throws IOException {
    boolean eos = false;
    long bytesRead = 1;
    int inByte = input.read();
    if (inByte < 0) {
      throw new ChecksumException(102, "Unable to read magic number");
    }
    int magic = (inByte & 0xff) << 8;
    inByte = input.read();
    bytesRead++;
    if (inByte < 0) {
      throw new ChecksumException(102, "Unable to read magic number");
    }
    magic += inByte & 0xff;
    if (magic != 8093) {
      throw new ChecksumException(102, "Invalid input magic number.");
    }
    inByte = input.read();
    bytesRead++;
    if (inByte < 0) {
      throw new ChecksumException(102, "Unable to read header");
    }
    // Bit 0x80 turns on block mode, where code 256 clears the dictionary; the low five bits give
    // the widest code, and bits 0x20 and 0x40 must be clear.
    boolean blockMode = (inByte & 0x80) > 0;
    int maxBits = (inByte & 0x1f);
    if (maxBits > 16) {
      throw new ChecksumException(102, "Data compressed with " + maxBits + " but can only handle 16.");
    }
    boolean extended = (inByte & 0x20) > 0;
    boolean reserved = (inByte & 0x40) > 0;
    if (extended) {
      throw new ChecksumException(102, "Header extension bit set");
    }
    if (reserved) {
      throw new ChecksumException(102, "Header bit 6 set");
    }
    int nBits = 9;
    int maxcode = 511;
    byte[] lastEntry = null;
    // In block mode code 256 is reserved for the reset, so new entries start at 257.
    int nextFreeCode = blockMode ? 257 : 256;
    byte[][] dictionary = new byte[1 << maxBits][];
    BitBuffer bitBuffer = new BitBuffer();
    while (!eos || bitBuffer.available() >= nBits) {
      // Widens when the next free code no longer fits, with maxcode going 511, 1023, 2047 while
      // nBits stays below maxBits; setWidth and flush run with the old width before nBits grows.
      if (nextFreeCode > maxcode && nBits < maxBits) {
        bitBuffer.setWidth(nBits);
        bitBuffer.flush();
        nBits++;
        maxcode = (1 + maxcode) * 2 - 1;
      }
      if (!eos && bitBuffer.canRead(nBits)) {
        int read = bitBuffer.readFrom(input);
        bytesRead += read > 0 ? read : 0;
        eos = read > 0 ? false : true;
      }
      if (eos && bitBuffer.available() < nBits) {
        break;
      }
      int code = bitBuffer.readCode(nBits);
      if (blockMode && code == 256) {
        bitBuffer.setWidth(nBits);
        bitBuffer.flush();
        dictionary = new byte[1 << maxBits][];
        nextFreeCode = 257;
        nBits = 9;
        maxcode = 511;
        lastEntry = null;
        continue;
      }
      if (code < 0 || code >= dictionary.length) {
        throw new ChecksumException(102, "Invalid code " + code + " in compressed data.");
      }
      byte[] current = null;
      byte[] entry;
      // A known code above 255 uses its stored string. An unknown code above 255 after a previous
      // string is the entry about to be added, so it is that string plus its first byte. Anything
      // else becomes a single byte.
      if (code > 255 && dictionary[code] != null && dictionary[code].length > 0) {
        entry = dictionary[code];
      } else if (lastEntry != null && code > 255 && (dictionary[code] == null || dictionary[code].length == 0)) {
        entry = appendByte(lastEntry, lastEntry[0]);
      } else {
        entry = new byte[]{(byte) code};
      }
      if (listener != null) {
        int percent = 0;
        if (totalBytes != 0) {
          percent = (int) ((100L * bytesRead) / totalBytes);
        }
        listener.update(entry, "", bytesRead, percent);
      }
      // With a null output the data is decoded only for the listener.
      if (output != null) {
        output.write(entry);
      }
      // Each code after the first adds the previous string plus the first byte of the current one,
      // until all 1 << maxBits slots are used.
      if (lastEntry != null && nextFreeCode < dictionary.length) {
        dictionary[nextFreeCode++] = appendByte(lastEntry, entry[0]);
      }
      lastEntry = entry;
    }
  }

  private static byte[] appendByte(byte[] array, byte b) {
    byte[] out = new byte[array.length + 1];
    for (int i = 0; i < array.length; i++) {
      out[i] = array[i];
    }
    out[array.length] = b;
    return out;
  }
}
