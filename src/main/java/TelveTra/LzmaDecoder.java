/*
 * Decodes an LZMA stream into a sliding window, one packet per loop pass. A probability-coded bit
 * chooses between a literal byte and a match, and a match uses either a new distance or one of
 * four recent distances held in reps. The inner literal and length decoders share the enclosing
 * instance's window, range decoder, reps and state machine (rangeCoder). decode stops when the
 * window has no room and then requires the range decoder to report that it is finished, otherwise
 * it throws CorruptDataException. reset restores every probability model along with the inherited
 * state.
 */
package TelveTra;

import java.io.IOException;

public final class LzmaDecoder extends LzmaState {
   public final SlidingWindow input;
   public final RangeDecoder rangeDecoder;
   private final LiteralDecoder literals;
   private final LenDecoder matchLen = new LenDecoder();
   private final LenDecoder repLen = new LenDecoder();

   public LzmaDecoder(SlidingWindow input, RangeDecoder rangeDecoder, int literalContextBits, int literalPosBits, int posBits) {
      super(posBits);
      this.input = input;
      this.rangeDecoder = rangeDecoder;
      this.literals = new LiteralDecoder(literalContextBits, literalPosBits);
      this.reset();
   }

   @Override
   public void reset() {
      super.reset();
      this.literals.reset();
      this.matchLen.reset();
      this.repLen.reset();
   }

   public void decode() throws IOException {
      // Bytes still pending from an earlier call are flushed into the window before more are
      // decoded.
      this.input.flushPending();

      while(this.input.hasRoom()) {
         // posState is the low bits of the output position, selected by mask.
         int posState = this.input.size() & this.mask;
         if (this.rangeDecoder.decodeBit(this.isRep0Long[this.rangeCoder.get()], posState) == 0) {
            this.literals.decode();
         } else {
            // A 0 bit means a new distance and a 1 means a repeated one. Both paths leave the copy
            // distance in reps[0].
            int length = this.rangeDecoder.decodeBit(this.isMatch, this.rangeCoder.get()) == 0 ? this.decodeDistance(posState) : this.decodeRep(posState);
            this.input.copyFromWindow(this.reps[0], length);
         }
      }

      this.rangeDecoder.normalize();
      if (!this.rangeDecoder.isFinished()) {
         throw new CorruptDataException();
      }
   }

   private int decodeDistance(int posState) throws IOException {
      // The older distances shift down one slot before the new one is written to reps[0], so the
      // oldest (reps[3]) is lost.
      this.rangeCoder.updateMatch();
      this.reps[3] = this.reps[2];
      this.reps[2] = this.reps[1];
      this.reps[1] = this.reps[0];
      int length = this.matchLen.decodeLength(posState);
      int distSlot = this.rangeDecoder.decodeBitTree(this.posSlot[lenToPosState(length)]);
      if (distSlot < 4) {
         this.reps[0] = distSlot;
      } else {
         // Slots 4 and up encode a base plus footer bits. Example: slot 9 gives footerBits 3 and
         // base (2|1)<<3 = 24, so the distance is 24–31. Slot 20 gives base 1024, with 5 direct
         // bits placed above 4 aligned bits.
         int footerBits = (distSlot >> 1) - 1;
         this.reps[0] = (2 | distSlot & 1) << footerBits;
         if (distSlot < 14) {
            this.reps[0] |= this.rangeDecoder.decodeReverseBitTree(this.posDecoders[distSlot - 4]);
         } else {
            this.reps[0] |= this.rangeDecoder.decodeDirectBits(footerBits - 4) << 4;
            this.reps[0] |= this.rangeDecoder.decodeReverseBitTree(this.alignBits);
         }
      }

      return length;
   }

   private int decodeRep(int posState) throws IOException {
      int distance;
      // A 0 bit selects reps[0]. A following 0 bit means a 1-byte short repeat that leaves reps
      // unchanged; otherwise it falls through to a long repeat at reps[0].
      if (this.rangeDecoder.decodeBit(this.isRepG0, this.rangeCoder.get()) == 0) {
         if (this.rangeDecoder.decodeBit(this.isRepShort[this.rangeCoder.get()], posState) == 0) {
            this.rangeCoder.updateShortRep();
            return 1;
         }
      } else {
         // reps[1], reps[2] or reps[3] is moved to the front, and the entries before it shift down
         // by one.
         if (this.rangeDecoder.decodeBit(this.isRepG1, this.rangeCoder.get()) == 0) {
            distance = this.reps[1];
         } else {
            if (this.rangeDecoder.decodeBit(this.isRepG2, this.rangeCoder.get()) == 0) {
               distance = this.reps[2];
            } else {
               distance = this.reps[3];
               this.reps[3] = this.reps[2];
            }

            this.reps[2] = this.reps[1];
         }

         this.reps[1] = this.reps[0];
         this.reps[0] = distance;
      }

      this.rangeCoder.updateLongRep();
      return this.repLen.decodeLength(posState);
   }

   class LiteralDecoder extends LzmaState.LiteralDecoder {
      LiteralSubdecoder[] subdecoders;

      LiteralDecoder(int literalContextBits, int literalPosBits) {
         super(literalContextBits, literalPosBits);
         // One probability set per context: 2^(lc+lp) entries, e.g. lc 3 and lp 0 give 8.
         this.subdecoders = new LiteralSubdecoder[1 << literalContextBits + literalPosBits];

         for(int index = 0; index < this.subdecoders.length; ++index) {
            this.subdecoders[index] = new LiteralSubdecoder();
         }

      }

      void reset() {
         for(int index = 0; index < this.subdecoders.length; ++index) {
            this.subdecoders[index].reset();
         }

      }

      void decode() throws IOException {
         // The context comes from the previous output byte and the current position.
         int index = this.subCoderIndex(LzmaDecoder.this.input.peekBack(0), LzmaDecoder.this.input.size());
         this.subdecoders[index].decodeSymbol();
      }

      class LiteralSubdecoder extends LzmaState.LiteralDecoder.LiteralProbs {
         private LiteralSubdecoder() {
            super();
         }

         void decodeSymbol() throws IOException {
            int symbol;
            // A plain literal reads 8 bits, most significant first. symbol starts at 1, so it ends
            // in 256–511, and the byte cast keeps the low 8 bits.
            if (LzmaDecoder.this.rangeCoder.isLiteral()) {
               symbol = 1;

               do {
                  int bit = LzmaDecoder.this.rangeDecoder.decodeBit(this.probs, symbol);
                  symbol = symbol << 1 | bit;
               } while(symbol < 256);
            } else {
               // A matched literal uses the byte found at distance reps[0] to choose
               // probabilities.
               int matchByte = LzmaDecoder.this.input.peekBack(LzmaDecoder.this.reps[0]);
               symbol = 1;
               int offset = 256;

               do {
                  matchByte <<= 1;
                  int matchBit = matchByte & offset;
                  int bit = LzmaDecoder.this.rangeDecoder.decodeBit(this.probs, offset + matchBit + symbol);
                  symbol = symbol << 1 | bit;
                  // offset stays 256 while each decoded bit equals the match byte's bit and drops
                  // to 0 at the first mismatch, after which decoding proceeds like a plain
                  // literal.
                  offset &= -bit ^ ~matchBit;
               } while(symbol < 256);
            }

            LzmaDecoder.this.input.putByte((byte)symbol);
            LzmaDecoder.this.rangeCoder.updateLiteral();
         }
      }
   }

   class LenDecoder extends LzmaState.LenDecoder {
      private LenDecoder() {
         super();
      }

      /**
       * Choice bit 0 gives 2 plus the low tree for posState; bits 1,0 give 10 plus the mid tree;
       * bits 1,1 give 18 plus the high tree, which is shared across all posStates.
       */
      int decodeLength(int posState) throws IOException {
         if (LzmaDecoder.this.rangeDecoder.decodeBit(this.choice, 0) == 0) {
            return 2 + LzmaDecoder.this.rangeDecoder.decodeBitTree(this.low[posState]);
         } else {
            return LzmaDecoder.this.rangeDecoder.decodeBit(this.choice, 1) == 0 ? 2 + 8 + LzmaDecoder.this.rangeDecoder.decodeBitTree(this.mid[posState]) : 2 + 8 + 8 + LzmaDecoder.this.rangeDecoder.decodeBitTree(this.high);
         }
      }
   }
}
