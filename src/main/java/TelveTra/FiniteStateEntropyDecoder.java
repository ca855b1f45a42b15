/*
 * Decodes a finite state entropy coded byte stream in two stages. readNormalizedCounts parses a
 * compact header of per-symbol counts, spreads the symbols over a table of 2^tableLog slots and
 * fills, for each slot, its symbol, the number of bits to read next and the base those bits are
 * added to; initRle instead sets up a one-slot table that repeats a single symbol. decodeBytes
 * then walks that table with two alternating states fed from a BitReader, so one of the two setup
 * methods must run first. An instance keeps its tables and scratch arrays between calls.
 */
package TelveTra;

import java.io.IOException;

 final class FiniteStateEntropyDecoder {
     

    /**
    * Base value added to the bits read to get the next state, per state.
    */
    
    public final int[] stateBase;
    
    /**
     * symbols, numBits and stateBase are parallel tables indexed by the current state.
     */
    public final byte[] symbols;
    
    /**
     * Read by decodeBytes to size the two starting states; readNormalizedCounts and initRle
     * overwrite it.
     */
    public int tableLog;

    public final byte[] numBits;
    

    /**
     * Per-symbol counter used while building the table; each slot holding a symbol takes that
     * symbol's next value.
     */
    private final short[] symbolCounts = new short[256];

    /**
     * Holds the normalized count read for each symbol, where -1 marks a low-probability symbol.
     */
    private final short[] nextStates = new short[256];

    /**
    * Creates a decoder with freshly allocated tables of size 2^tableLog.
    */
    public FiniteStateEntropyDecoder(int tableLog){
        this(tableLog, null, null, null);
    }

    public FiniteStateEntropyDecoder(int tableLog, int[] stateBase, byte[] symbols, byte[] bits) {
        
        int length = (1 << tableLog);
        
        this.tableLog = tableLog;
        
        // When stateBase is null all three arrays are allocated here and the other two arguments
        // are not used.
        if(stateBase==null) {
            this.stateBase = new int[length];
            this.symbols = new byte[length];
            this.numBits = new byte[length];
        }
        else 
        {
            this.stateBase = stateBase;
            this.symbols = symbols;
            this.numBits = bits;
        }
        
        // Each table must hold exactly 2^tableLog entries, for example 64 when tableLog is 6.
        if (this.stateBase.length!=length || this.symbols.length!=length || this.numBits.length!=length)
            throw new IllegalArgumentException("Invalid finite state entropy arguments");
    }

    /**
    * Resets the table so that it always decodes the given symbol (RLE mode).
    */
    
    public void initRle(byte symbol) {
        
        // With tableLog 0 the starting states read zero bits, and numBits 0 with base 0 keeps
        // every state at slot 0, so decoding repeats the given symbol.
        tableLog = 0;
        
        symbols[0] = symbol;
        stateBase[0] = 0;
        numBits[0] = 0;
    }

    /**
    * Populate the finite state entropy arrays with the normalized counts found in the input buffer.
    * The first four bits give the table log; the counts follow. Corrupted input is reported with
    * an IOException.
    *
    * @return The number of bytes read
    */
   
    public int readNormalizedCounts(byte[] buffer, int offset, int inputLength, int maxSymbol, int maxTableLog)
                throws IOException {
        
        int inputAddress = offset;
        
        int inputSentinel = offset + inputLength;
        
        int symbolNumber = 0;
        short threshold;
        int bitStream;
        int previousIsZero = 0;
        
        long dataIn = ByteUtils.readLittleEndian(buffer,inputAddress,4);
        
        bitStream = (int) dataIn;
        
        // The low four bits hold tableLog minus 5, so a nibble of 1 means tableLog 6 and a 64-slot
        // table.
        final int tableLog = (bitStream & 0xF) + 5;
        
        // Bits used to read the next count; shrinks as the remaining probability drops.
        int nbBits = tableLog + 1;
        
        bitStream >>>= 4;
        
        int bitCount = 4;
        
        if (tableLog > maxTableLog) {
        
            throw new IOException("Read FSE table failed, FSE table size exceeds maximum size");
        
        }
        
        // Counts are read until remaining falls to exactly 1, which means the absolute counts add
        // up to the table size.
        int remaining = (1 << tableLog) + 1; /* +1 for extra accuracy */
        
        int tableSize = 1 << tableLog;
        
        short nextChunk;
        
        int nextBitCount;
        
        short value;
        
        while (remaining > 1 && symbolNumber <= maxSymbol) {
        
            if (previousIsZero != 0) {
        
                int symbolLimit = symbolNumber;
        
                // After a zero count comes a run length of further zero counts; each 16 set bits,
                // eight 2-bit fields of 3, adds 24 zeros.
                while ((bitStream & 0xFFFF) == 0xFFFF) {
        
                    symbolLimit += 24;
                    
                    // Refills from two bytes further on while enough input remains; otherwise it
                    // only shifts out the 16 bits already used.
                    if (inputAddress < inputSentinel - 5) {

                        inputAddress += 2;
                        
                        dataIn=ByteUtils.readLittleEndian(buffer, inputAddress,4);
                        
                        bitStream = (int) dataIn;
                        bitStream >>>= bitCount;
        
                    } else {
        
                        bitStream >>>= 16;
                        bitCount += 16;
        
                    }
                }
        
                while ((bitStream & 0x3) == 0x3) {
        
                    symbolLimit += 3;
        
                    bitStream >>>= 2;
                    bitCount += 2;
        
                }
        
                // The closing 2-bit field adds 0 to 2, so the fields 11, 11, 01 give 3 + 3 + 1 = 7
                // zeros.
                symbolLimit += (bitStream & 0x3);
        
                bitCount += 2;
        
                if (symbolLimit > maxSymbol) {

                    throw new IOException(
                         "Read FSE table failed, symbol exceeds maximum value");
                }
        
                while (symbolNumber < symbolLimit) {
        
                    nextStates[symbolNumber++] = 0;
        
                }
        
                // Near the end of the input the stream is shifted in place instead of reading past
                // the last four bytes.
                if (inputAddress > inputSentinel - 7
                        && inputAddress + (bitCount >>> 3) > inputSentinel - 4) {
        
                    bitStream >>>= 2;
        
                } else {
        
                    inputAddress += (bitCount >>> 3);
        
                    bitCount &= 7;
        
                    dataIn = ByteUtils.readLittleEndian(buffer,inputAddress,4);
        
                    bitStream = (int) dataIn;
                    bitStream >>>= bitCount;
                }
            }
        
            // Values below threshold take nbBits - 1 bits and larger ones take nbBits; with
            // tableSize 32 and remaining 33, nbBits is 6 and threshold is 30, so chunks 0 to 29
            // use 5 bits and a 6-bit chunk of 32 or more has 30 subtracted.
            threshold = (short) (2 * tableSize - 1 - remaining);
        
            if ((bitStream & (tableSize - 1)) < threshold) {
        
                nextChunk = (short) (bitStream & (tableSize - 1));
        
                nextBitCount = bitCount + (nbBits - 1);
        
            } else {
        
                nextChunk = (short) (bitStream & (2 * tableSize - 1));
        
                if (nextChunk >= tableSize) {
        
                    nextChunk -= threshold;
        
                }
        
                nextBitCount = bitCount + nbBits;
        
            }
        
            // Subtracting one lets a coded 0 stand for the count -1, which still uses up one unit
            // of remaining.
            value = (short) (nextChunk - 1);
        
            remaining -= Math.abs(value);
        
            nextStates[symbolNumber++] = value;
        
            previousIsZero = (value == 0) ? 1 : 0;
        
            // As remaining drops, fewer bits are needed: each halving of tableSize while it
            // exceeds remaining drops one bit from nbBits.
            while (remaining < tableSize) {
        
                tableSize >>>= 1;
        
                nbBits--;
        
            }
        
            // The read address is clamped to four bytes before the end and the bit count grows by
            // the bytes not advanced, so the four-byte read stays inside the input.
            if (inputAddress > inputSentinel - 7
                    && inputAddress + (nextBitCount >> 3) > inputSentinel - 4) {
        
                bitCount = nextBitCount - 8 * (inputSentinel - 4 - inputAddress);
        
                inputAddress = inputSentinel - 4;
        
            } else {
        
                inputAddress += nextBitCount >>> 3;
        
                bitCount = nextBitCount & 7;
            }
        
            dataIn = ByteUtils.readLittleEndian(buffer,inputAddress,4);
        
            bitStream = (int) dataIn;
            bitStream >>>= (bitCount & 31);
        }
        
        // Counts that overshoot or fall short of the table size, or a bit position beyond the 32
        // loaded bits, are treated as corrupt input.
        if (remaining != 1 || bitCount > 32) {
           throw new IOException(
                    "Read FSE table failed, input value is corrupted");
        }
        
        int maxSymbolValue = symbolNumber - 1;

        if (maxSymbolValue > 255) {
            throw new IOException("Read FSE table failed, too many symbols for FSE");
        }

        // Rounds the final bit position up to whole bytes to give the header length consumed.
        int bytesConsumed = inputAddress + ((bitCount + 7) >> 3) - offset;
        int numSymbols = maxSymbolValue + 1;
        tableSize = 1 << tableLog;
        int highThreshold = tableSize - 1;
        this.tableLog = tableLog;

        // Symbols with a count of -1 (low probability) are placed at the high end of the table.
        for (int i = 0; i < numSymbols; i++) {
            // Each -1 symbol takes one slot from the top of the table downward, leaving
            // highThreshold just below those slots.
            if (nextStates[i] == -1) {  // Low probability symbol
                this.symbols[highThreshold--] = (byte) i;
                symbolCounts[i] = 1;
            } else {
                symbolCounts[i] = nextStates[i];
            }
        }

        // Spread symbols.
        if (spreadSymbols(nextStates, maxSymbolValue, tableSize, highThreshold, symbols) != 0) {
            // The spread returns to slot 0 only when the counts fill exactly the slots up to
            // highThreshold; any other end position means corrupt counts.
            throw new IOException(
                    "Read FSE table failed, input value is corrupted");
        }

        for (int i = 0; i < tableSize; i++) {
            byte symbol = symbols[i];
            // Occurrences of a symbol are numbered upward from its count, so a symbol with count 3
            // sees 3, 4 and 5 in slot order.
            short status = symbolCounts[symbol & 0xFF]++;

            // status shifted left by numBits, minus tableSize, gives the base to which decodeBytes
            // adds numBits freshly read bits to form the next state.
            numBits[i] = (byte) (tableLog - ByteUtils.highestBitIndex(status));
            stateBase[i] = (short) ((status << this.numBits[i]) - tableSize);
        }

        return bytesConsumed;
    }
   /** 
    * Decodes the bit stream into the output buffer, interleaving two states.
    * 
    * @param buffer
    * @param offset
    * @param inputLength
    * @return The number of bytes written to the output buffer
    * @throws IOException
    */
   public int decodeBytes(byte[] buffer, int offset, int inputLength,byte[] outputBuffer,int outputOffset,int outputLength) throws IOException {

          int inputAddress = offset;
          int outputAddress = outputOffset;
          int outputSentinel = outputAddress + outputLength;

          BitReader bitReader = new BitReader(buffer, inputAddress, inputLength);
          
          bitReader.initialize();
         
          // state1 is read before state2, and every loop below emits from the two states
          // alternately in that same order.
          int state1 = (int) bitReader.readBits(this.tableLog);
          bitReader.reload();

          int state2 = (int) bitReader.readBits(this.tableLog);
          bitReader.reload();

          final int[] stateBase = this.stateBase;
          final byte[] symbols = this.symbols;
          final byte[] bits = this.numBits;

          // The fast path writes four bytes per round while at least four output slots remain and
          // reloads once per round; a false reload ends it.
          while (outputAddress <= outputSentinel - 4) {
              // Try to decode four bytes.
              outputBuffer[outputAddress++] = symbols[state1];
              int numBits = bits[state1];
              state1 = (int) (stateBase[state1] + bitReader.readBits(numBits));

              outputBuffer[outputAddress++] = symbols[state2];
              numBits = bits[state2];
              state2 = (int) (stateBase[state2] + bitReader.readBits(numBits));

              outputBuffer[outputAddress++] = symbols[state1];
              int numBitsLocal = bits[state1];
              state1 = (int) (stateBase[state1] + bitReader.readBits(numBitsLocal));

              outputBuffer[outputAddress++] = symbols[state2];
              int numBitsLocal2 = bits[state2];
              state2 = (int) (stateBase[state2] + bitReader.readBits(numBitsLocal2));

              if (!bitReader.reload()) {
                  break;
              }
          }

          // The tail advances one state at a time and checks for end of stream after each step; at
          // the end the other state's pending symbol is written as the last byte.
          while (true) {
              // Two free slots are needed because one step can write its own byte and then the
              // final byte.
              if (outputAddress > outputSentinel - 2) {
                  throw new IOException("Output buffer is too small");
              }

              outputBuffer[outputAddress++] = symbols[state1];
              int numBits = bits[state1];
              state1 = (int) (stateBase[state1] + bitReader.readBits(numBits));

              bitReader.reload();
              if (bitReader.isEndOfStream()) {
                  outputBuffer[outputAddress++] = symbols[state2];
                  break;
              }

              if (outputAddress > outputSentinel - 2) {
                  throw new IOException("Output buffer is too small");
              }

              outputBuffer[outputAddress++] = symbols[state2];
              numBits = bits[state2];
              state2 = (int) (stateBase[state2] + bitReader.readBits(numBits));

              bitReader.reload();
              if (bitReader.isEndOfStream()) {
                  outputBuffer[outputAddress++] = symbols[state1];
                  break;
              }
          }

          // The count of bytes written, measured from outputOffset.
          return outputAddress - outputOffset;
      }

    private int spreadSymbols(short[] normalizedCounters, int maxSymbolValue,
            int tableSize, int highThreshold, byte[] symbolTable) {
        int mask = tableSize - 1;
        // The stride is odd for every table of 32 or more slots, so stepping by it modulo
        // tableSize reaches every slot; for 64 slots it is 32 + 8 + 3 = 43.
        int step = (tableSize >>> 1) + (tableSize >>> 3) + 3;
        int symbolNumber = 0;

        for (int symbol = 0; symbol <= maxSymbolValue; symbol++) {
            for (int i = 0; i < normalizedCounters[symbol]; i++) {
                symbolTable[symbolNumber] = (byte) symbol;
                do {
                    // Positions above highThreshold already hold -1 symbols and are skipped.
                    symbolNumber = (symbolNumber + step) & mask;
                } while (symbolNumber > highThreshold);
            }
        }

        return symbolNumber;
    }

}
