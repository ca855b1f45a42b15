/*
 * Chooses one LZMA symbol per call with a fast greedy strategy. It compares the longest match at
 * any of the four repeat distances with the longest new match, then returns the chosen length and
 * leaves backRes as -1 for a literal, 0–3 for a repeat slot, or distance + 4 for a new match.
 * Before committing to a new match it looks one position ahead and emits a literal instead when
 * the next position promises a better match. That lookahead result stays in matchCache;
 * findMatches runs at the start of a call only when optimumEnd is -1.
 */
package TelveTra;

final class GreedyMatchFinder extends LzmaEncoderBase {
   private static int minMatchLen = 1;
   private static int maxMatchLen = 272;
   private IntPairBuffer matchCache = null;

   GreedyMatchFinder(RangeEncoder2 encoder, int literalContextBits, int literalPosBits, int posBits, int dictSize, int extraSize, int niceLength, int finderType, int depth) {
      super(encoder, MatchWindow.create(dictSize, Math.max(extraSize, minMatchLen), maxMatchLen, niceLength, 273, finderType, depth), literalContextBits, literalPosBits, posBits, dictSize, niceLength);
   }

   // True when the first distance is smaller than the second by more than a factor of 128.
   private boolean isCheaperDistance(int smallDist, int bigDist) {
      return smallDist < bigDist >>> 7;
   }

   @Override
   int getOptimum() {
      if (this.optimumEnd == -1) {
         this.matchCache = this.findMatches();
      }

      this.backRes = -1;
      // At most 273 bytes are considered. With fewer than 2 bytes available, only a literal
      // (length 1) is possible.
      int avail = Math.min(this.buffer.available(), 273);
      if (avail < 2) {
         return 1;
      } else {
         int bestRepLen = 0;
         int bestRepIndex = 0;

         for(int rep = 0; rep < 4; ++rep) {
            int len = this.buffer.matchLength(this.reps[rep], avail);
            if (len >= 2) {
               // A repeat match reaching niceLen is taken at once; skip moves over the rest of its
               // bytes.
               if (len >= this.niceLen) {
                  this.backRes = rep;
                  this.skip(len - 1);
                  return len;
               }

               if (len > bestRepLen) {
                  bestRepIndex = rep;
                  bestRepLen = len;
               }
            }
         }

         int mainLen = 0;
         int mainDist = 0;
         if (this.matchCache.size > 0) {
            mainLen = this.matchCache.first[this.matchCache.size - 1];
            mainDist = this.matchCache.second[this.matchCache.size - 1];
            if (mainLen >= this.niceLen) {
               this.backRes = mainDist + 4;
               this.skip(mainLen - 1);
               return mainLen;
            }

            // Drops the longest match while the next shorter one is exactly one byte shorter and
            // more than 128 times closer. Example: length 5 at distance 40000 against length 4 at
            // distance 100 gives 100 < 312, so the 4-byte match is kept.
            while(this.matchCache.size > 1 && mainLen == this.matchCache.first[this.matchCache.size - 2] + 1 && this.isCheaperDistance(this.matchCache.second[this.matchCache.size - 2], mainDist)) {
               --this.matchCache.size;
               mainLen = this.matchCache.first[this.matchCache.size - 1];
               mainDist = this.matchCache.second[this.matchCache.size - 1];
            }

            // A 2-byte match at distance 128 or more is demoted to a literal.
            if (mainLen == 2 && mainDist >= 128) {
               mainLen = 1;
            }
         }

         // The repeat match wins when it is within 1 byte of the main match, within 2 when the
         // main distance is at least 512, or within 3 when it is at least 32768.
         if (bestRepLen >= 2 && (bestRepLen + 1 >= mainLen || bestRepLen + 2 >= mainLen && mainDist >= 512 || bestRepLen + 3 >= mainLen && mainDist >= 32768)) {
            this.backRes = bestRepIndex;
            this.skip(bestRepLen - 1);
            return bestRepLen;
         } else if (mainLen >= 2 && avail > 2) {
            // Lookahead: the matches found at the next position decide whether emitting a literal
            // now is better.
            this.matchCache = this.findMatches();
            if (this.matchCache.size > 0) {
               int newLen = this.matchCache.first[this.matchCache.size - 1];
               int newDist = this.matchCache.second[this.matchCache.size - 1];
               if (newLen >= mainLen && newDist < mainDist || newLen == mainLen + 1 && !this.isCheaperDistance(mainDist, newDist) || newLen > mainLen + 1 || newLen + 1 >= mainLen && mainLen >= 3 && this.isCheaperDistance(newDist, mainDist)) {
                  return 1;
               }
            }

            // A literal is also chosen when any repeat distance already covers max(mainLen - 1, 2)
            // bytes.
            int limit = Math.max(mainLen - 1, 2);

            for(int rep = 0; rep < 4; ++rep) {
               if (this.buffer.matchLength(this.reps[rep], limit) == limit) {
                  return 1;
               }
            }

            this.backRes = mainDist + 4;
            // Only mainLen - 2 bytes are skipped because the lookahead search already moved past
            // one position.
            this.skip(mainLen - 2);
            return mainLen;
         } else {
            return 1;
         }
      }
   }
}
