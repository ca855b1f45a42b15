/*
 * Decodes Huffman-coded bytes. readTable parses symbol weights, stored entropy-coded or as packed
 * nibbles, and derives an implicit final weight. From these it fills a lookup table of up to 4096
 * entries that maps peeked bits to a symbol and a code length. decodeStream and decodeFourStreams
 * read bit streams through that table, so they rely on an earlier readTable. All arrays are
 * reused, and each readTable overwrites them.
 */
package TelveTra;

import java.io.IOException;
import java.util.Arrays;

final class HuffmanDecoder {
  private final FiniteStateEntropyDecoder lengthDecoder;
  private final byte[] codeLengths;
  private final int[] rankCounts;

  private final byte[] symbols;
  private final byte[] symbolBits;

  private int tableBits; // -1 if not initialized yet

  public HuffmanDecoder() {
    this.lengthDecoder = new FiniteStateEntropyDecoder(6);
    this.codeLengths = new byte[256];
    this.rankCounts = new int[13];
    this.symbols = new byte[1 << 12];
    this.symbolBits = new byte[1 << 12];
    this.tableBits = -1;
  }

  public boolean isInitialized() {
    return tableBits != -1;
  }

  /**
   * @return number of bytes read from data
   */
  public int readTable(final byte[] data, int offset) throws IOException {
    // The header byte h selects the format: below 128 it is the byte size of an entropy-coded
    // weight list, otherwise weights are stored directly.
    int h = (int) ByteUtils.readLong(data, offset++, 1);
    int numSymbols;

    /*
     * Decode code lengths
     */
    if (h < 128) {
      // The count header uses lengthDecodedSize of the h bytes. The remaining bytes decode into
      // codeLengths and give the explicit symbol count.
      final int lengthDecodedSize = lengthDecoder.readNormalizedCounts(data, offset, h, 255, 6);
      numSymbols = lengthDecoder
          .decodeBytes(data, offset + lengthDecodedSize, h - lengthDecodedSize, codeLengths, 0, codeLengths.length);
    } else {
      numSymbols = h - 127;
      if (numSymbols > 256) {
        throw new IOException("Input stream is corrupted");
      }

      // Each byte packs two weights, high nibble first. For 5 symbols the loop reads 3 bytes, and
      // h becomes (5 + 1) / 2 = 3.
      for (int i = 0; i < numSymbols; i += 2) {
        final int bothLengths = (int) ByteUtils.readLong(data, offset + i / 2, 1);
        codeLengths[i] = (byte) (bothLengths >>> 4);
        codeLengths[i + 1] = (byte) (bothLengths & 0xF);
      }

      // size of the packed code lengths
      h = (numSymbols + 1) / 2;
    }
    // One slot must stay free for the implicit last weight appended below.
    if (numSymbols >= codeLengths.length) {
      throw new IOException("Input stream is corrupted");
    }
    Arrays.fill(rankCounts, 0);

    /*
     * Compute the rank counts and the total weight of the code lengths.
     */

    int weightSum = 0;
    for (int i = 0; i < numSymbols; i++) {
      if (codeLengths[i] < 0 || codeLengths[i] >= rankCounts.length) {
        throw new IOException("Input stream is corrupted");
      }
      rankCounts[codeLengths[i]]++;
      // A weight w adds 2^(w-1) and weight 0 adds nothing, so weights 2, 1, 1 sum to 4.
      weightSum += (1 << codeLengths[i]) >> 1;
    }
    if (weightSum == 0) {
      throw new IOException("Input stream is corrupted");
    }

    tableBits = ByteUtils.highestBitIndex(weightSum) + 1;
    if (tableBits > 12) {
      throw new IOException("Input stream is corrupted");
    }

    // Find the last symbol and calculate the implicit weight
    final int left = (1 << tableBits) - weightSum;
    // The last weight fills the gap to the next power of two. For example, with tableBits 3 and
    // weightSum 6, left is 8 - 6 = 2.
    if (!ByteUtils.isPowerOfTwo(left)) // Ensure last symbol has a power of 2 weight
    {
      throw new IOException("Input stream is corrupted");
    }

    final byte lastWeight = (byte) (ByteUtils.highestBitIndex(left) + 1);
    codeLengths[numSymbols++] = lastWeight;
    rankCounts[lastWeight]++;

    /*
     * Calculate starting values for each rank
     */
    int rank = 0;
    // Turns rankCounts into start offsets. Each weight-i symbol owns 2^(i-1) consecutive slots, so
    // rankCounts[i] becomes the first slot for weight i.
    for (int i = 1; i < tableBits + 1; i++) {
      final int currentCount = rank;
      rank += rankCounts[i] << (i - 1);
      rankCounts[i] = currentCount;
    }

    /*
     * Fill in the table
     */
    for (int symbol = 0; symbol < numSymbols; symbol++) {
      final byte length = codeLengths[symbol];
      final int count = (1 << length) >> 1;
      // Heavier weights get shorter codes. With tableBits 3, a weight-3 symbol gets a 1-bit code
      // and fills 4 of the 8 slots.
      final byte codeLength = (byte) (tableBits + 1 - length);
      for (int i = rankCounts[length]; i < rankCounts[length] + count; i++) {
        symbols[i] = (byte) symbol;
        symbolBits[i] = codeLength;
      }
      rankCounts[length] += count;
    }

    // After filling, rankCounts[1] equals the number of weight-1 symbols, which must be even and
    // at least two.
    if (rankCounts[1] < 2 || (rankCounts[1] & 1) != 0) {
      throw new IOException("Input stream is corrupted");
    }

    return h + 1;
  }

  public int decodeStream(final byte[] data, final int offset, final int len, final byte[] result, final int resultOffset, final int size)
      throws IOException {
    int position = resultOffset;
    // The fast loop stops four bytes short so its four unchecked writes stay inside result.
    final int fastOutputLimit = position + size - 4;
    final int slowOutputLimit = position + size;

    final BitReader inputStream = new BitReader(data, offset, len);
    inputStream.loadTrailer();

    while (position < fastOutputLimit) {
      if (!inputStream.advance()) {
        break;
      }

      result[position++] = decodeSymbol(inputStream);
      result[position++] = decodeSymbol(inputStream);
      result[position++] = decodeSymbol(inputStream);
      result[position++] = decodeSymbol(inputStream);
    }

    while (position < slowOutputLimit) {
      if (!inputStream.isEndOfStream()) {
        inputStream.advance();
      }

      result[position++] = decodeSymbol(inputStream);
    }

    // Verify that all bitstream bits have been consumed.
    if (!inputStream.isExhausted()) {
      throw new IOException("Input stream is corrupted, huffman stream is not fully consumed");
    }

    return position - resultOffset;
  }

  /**
   * @return number of bytes written to result
   */
  public int decodeFourStreams(final byte[] data, int offset, final int len, final byte[] result, final int resultOffset, final int size)
      throws IOException {
    if (len < 10) {
      throw new IOException("Input stream is corrupted");
    }
    final int end = offset + len;
    // The streams start after a 6-byte jump table of three 2-byte sizes. The fourth stream takes
    // the remaining bytes up to end.
    int start = offset + 6;
    int end0 = start + (int) ByteUtils.readLong(data, offset, 2);
    int end1 = end0 + (int) ByteUtils.readLong(data, offset + 2, 2);
    int end2 = end1 + (int) ByteUtils.readLong(data, offset + 4, 2);
    if (end2 > end) {
      throw new IOException("Input stream is corrupted");
    }

    // Output is split into ceil(size / 4) chunks, so size 10 gives streams of 3, 3, 3 and 10 - 9 =
    // 1 bytes.
    final int chunkSize = (size + 3) / 4;
    int stream0Size = decodeStream(data, start, end0 - start, result, resultOffset + 0 * chunkSize, chunkSize);
    int stream1Size = decodeStream(data, end0, end1 - end0, result, resultOffset + 1 * chunkSize, chunkSize);
    int stream2Size = decodeStream(data, end1, end2 - end1, result, resultOffset + 2 * chunkSize, chunkSize);
    int stream3Size = decodeStream(data,
        end2,
        end - end2,
        result,
        resultOffset + 3 * chunkSize,
        resultOffset + size - (resultOffset + 3 * chunkSize));

    return stream0Size + stream1Size + stream2Size + stream3Size;
  }

  private byte decodeSymbol(final BitReader inputStream) {
    // Peeks a full tableBits-wide index but consumes only the symbol's code length, leaving the
    // remaining bits for the next lookup.
    final int value = (int) inputStream.peekBits(tableBits);
    inputStream.skipBits(symbolBits[value]);
    return symbols[value];
  }
}
