/*
 * Finds back-references for an LZ-style compressor by keeping recent positions in a binary search
 * tree stored in links, reached through HashIndexTable. findLongestMatch advances one byte, tests
 * the first two hash candidates, then walks the tree from the third, recording each strictly
 * longer match as a length and distance-minus-one pair in matchBuffer while relinking the current
 * position into the tree. skipPositions inserts positions the same way without reporting matches.
 */
package TelveTra;

final class MatchFinder extends MatchFinderBase {
  private final HashIndexTable hashTable;
  private final int[] links;
  private final IntPairBuffer matchBuffer;
  private final int maxChain;
  private int position;
  private final int windowSize;
  private int absolutePosition;

  MatchFinder(int dictionarySize, int sizeBefore, int sizeAfter, int matchLength, int lengthLimit, int chainLimit) {
    super(dictionarySize, sizeBefore, sizeAfter, matchLength, lengthLimit);
    this.position = -1;
    windowSize = dictionarySize + 1;
    // Starting absolutePosition at windowSize puts any stored 0 at least windowSize behind, so 0
    // acts as "no entry" and ends a search.
    absolutePosition = windowSize;
    hashTable = new HashIndexTable(dictionarySize);
    // Each cyclic position p owns two slots: 2p for its smaller subtree and 2p+1 for its larger
    // one.
    links = new int[windowSize * 2];
    matchBuffer = new IntPairBuffer(matchLength - 1);
    // With no explicit limit, the chain depth is 16 plus half of matchLength, for example 16 +
    // 32/2 = 32.
    this.maxChain = chainLimit > 0 ? chainLimit : 16 + (matchLength / 2);
  }

  private int advance() {
    int available = availableBytes(this.maxLength, 4);
    if (available != 0) {
      // Just before overflow, the hash table and links are normalized by shift, and
      // absolutePosition drops back to windowSize.
      if (++absolutePosition == Integer.MAX_VALUE) {
        int shift = Integer.MAX_VALUE - windowSize;
        hashTable.shiftValues(shift);
        normalizeLinks(links, shift);
        absolutePosition -= shift;
      }
      if (++position == windowSize) {
        position = 0;
      }
    }
    return available;
  }

  @Override
  public IntPairBuffer findLongestMatch() {
    matchBuffer.size = 0;
    // lengthLimit caps how far a match is extended, and niceLimit ends the search early; near the
    // end of input both shrink to the bytes left.
    int lengthLimit = this.minLength;
    int niceLimit = this.maxLength;
    int available = advance();
    if (available < lengthLimit) {
      if (available == 0) {
        return matchBuffer;
      }
      lengthLimit = available;
      if (niceLimit > available) {
        niceLimit = available;
      }
    }
    hashTable.computeHashes(buffer, current);
    int delta2 = absolutePosition - hashTable.getCandidate1();
    int delta3 = absolutePosition - hashTable.getCandidate2();
    int candidate = hashTable.getCandidate3();
    hashTable.putValue(absolutePosition);
    int bestLength = 0;
    // Only the first byte is compared; a hit is recorded with length 2 and distance delta2 - 1.
    if (delta2 < windowSize && buffer[current - delta2] == buffer[current]) {
      bestLength = 2;
      matchBuffer.first[0] = 2;
      matchBuffer.second[0] = delta2 - 1;
      matchBuffer.size = 1;
    }
    // The second candidate counts only if it is a different position; delta2 is redirected to it,
    // and its length is filled in after extension.
    if (delta2 != delta3 && delta3 < windowSize && buffer[current - delta3] == buffer[current]) {
      bestLength = 3;
      matchBuffer.second[matchBuffer.size++] = delta3 - 1;
      delta2 = delta3;
    }
    if (matchBuffer.size > 0) {
      // If the extended short match already reaches niceLimit, searchMatches only keeps the tree
      // consistent instead of collecting matches.
      for (; bestLength < lengthLimit && buffer[current + bestLength - delta2] == buffer[current + bestLength]; ++bestLength) {}
      matchBuffer.first[matchBuffer.size - 1] = bestLength;
      if (bestLength >= niceLimit) {
        searchMatches(niceLimit, candidate);
        return matchBuffer;
      }
    }
    // Tree matches must exceed at least 3, so lengths in matchBuffer strictly increase.
    if (bestLength < 3) {
      bestLength = 3;
    }
    int chainLeft = maxChain;
    // Pointer0 and pointer1 are the slots still awaiting a subtree, and length0 and length1 the
    // prefixes known to match on each side, so comparison starts at their minimum.
    int pointer1 = (this.position << 1) + 1;
    int pointer0 = this.position << 1;
    int length1 = 0;
    int length0 = 0;
    for (;;) {
      int delta = absolutePosition - candidate;
      if (chainLeft-- == 0 || delta >= windowSize) {
        break;
      }
      // The doubled cyclic slot of the candidate; the shift applies to the whole sum. For example,
      // position 5, delta 8 and windowSize 20 give (5 - 8 + 20) << 1 = 34.
      int pair = this.position - delta + (delta > this.position ? windowSize : 0) << 1;
      int length = Math.min(length1, length0);
      if (buffer[current + length - delta] == buffer[current + length]) {
        while (++length < lengthLimit && buffer[current + length - delta] == buffer[current + length]) {}
        if (length > bestLength) {
          bestLength = length;
          matchBuffer.first[matchBuffer.size] = length;
          matchBuffer.second[matchBuffer.size] = delta - 1;
          matchBuffer.size++;
          // A nice-length match replaces the candidate: the current position takes over both of
          // its subtrees.
          if (length >= niceLimit) {
            links[pointer0] = links[pair];
            links[pointer1] = links[pair + 1];
            return matchBuffer;
          }
        }
      }
      // The first differing byte, compared unsigned, picks the side: a smaller candidate goes into
      // the smaller-side slot and the walk continues into its larger child, and the other way
      // round.
      if ((buffer[current + length - delta] & 255) < (buffer[current + length] & 255)) {
        links[pointer0] = candidate;
        pointer0 = pair + 1;
        candidate = links[pointer0];
        length0 = length;
      } else {
        links[pointer1] = candidate;
        pointer1 = pair;
        candidate = links[pointer1];
        length1 = length;
      }
    }
    links[pointer1] = 0;
    links[pointer0] = 0;
    return matchBuffer;
  }

  /**
   * Runs the same tree walk without recording matches, which inserts the position once the answer
   * is known or while skipping.
   */
  private void searchMatches(int niceLimit, int candidate) {
    int chainLeft = maxChain;
    int pointer1 = (this.position << 1) + 1;
    int pointer0 = this.position << 1;
    int length1 = 0;
    int length0 = 0;
    for (;;) {
      int delta = absolutePosition - candidate;
      if (chainLeft-- == 0 || delta >= windowSize) {
        break;
      }
      int pair = this.position - delta + (delta > this.position ? windowSize : 0) << 1;
      int length = Math.min(length1, length0);
      if (buffer[current + length - delta] == buffer[current + length]) {
        for (;;) {
          if (++length == niceLimit) {
            links[pointer0] = links[pair];
            links[pointer1] = links[pair + 1];
            return;
          }
          if (buffer[current + length - delta] != buffer[current + length]) {
            break;
          }
        }
      }
      if ((buffer[current + length - delta] & 255) < (buffer[current + length] & 255)) {
        links[pointer0] = candidate;
        pointer0 = pair + 1;
        candidate = links[pointer0];
        length0 = length;
      } else {
        links[pointer1] = candidate;
        pointer1 = pair;
        candidate = links[pointer1];
        length1 = length;
      }
    }
    links[pointer1] = 0;
    links[pointer0] = 0;
  }

  @Override
  public void skipPositions(int count) {
    // Each step uses up one count even when no input is left.
    while (count-- > 0) {
      int niceLimit = this.maxLength;
      int available = advance();
      if (available < niceLimit) {
        if (available == 0) {
          continue;
        }
        niceLimit = available;
      }
      hashTable.computeHashes(buffer, current);
      int candidate = hashTable.getCandidate3();
      hashTable.putValue(absolutePosition);
      searchMatches(niceLimit, candidate);
    }
  }
}
