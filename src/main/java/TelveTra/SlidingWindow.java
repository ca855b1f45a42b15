/*
 * Holds output bytes appended at writePos in a growable ByteStack, capped by a limit that is set
 * relative to the current position, and drained by read from readPos. Back-references copy earlier
 * output, using a 16-byte fast path for short matches and forward byte copying otherwise.
 * copyFromWindow keeps any part that falls past the limit so that flushPending can finish it
 * later.
 */
package TelveTra;

public class SlidingWindow {
   /**
    * minMatch adds to the source bytes copyShortMatch requires. slack is the spare room copyMatch
    * wants before it takes the plain copy branch.
    */
   static int minMatch = 5;
   static int slack = 10;
   private long readPos = 0L;
   private long windowStart;
   private long writePos;
   private long limit;
   ByteStack buffer = new ByteStack();

   public SlidingWindow() {
      this.windowStart = 0L;
      this.writePos = 0L;
   }

   /**
    * The limit is relative: with 40 bytes written, setLimit(100) allows writing up to position
    * 140.
    */
   public void setLimit(long limit) {
      this.limit = this.writePos + limit;
   }

   public int available() {
      return (int)(this.writePos - this.readPos);
   }

   /**
    * Copies at most length bytes, fewer when less has been written, and returns how many were
    * copied.
    */
   public int read(byte[] dest, int pos, int length) {
      int end = (int)(this.readPos + (long)length);
      if (end > this.writePos) {
         end = (int)this.writePos;
      }

      byte[] chunk = this.buffer.copyRange((int)this.readPos, end);
      System.arraycopy(chunk, 0, dest, pos, chunk.length);
      this.readPos += (long)chunk.length;
      return chunk.length;
   }

   /**
    * When len would pass the limit, it writes nothing and returns false.
    */
   public boolean write(byte[] src, int off, int len) {
      int start = (int)this.writePos;
      if (this.limit - (long)start < (long)len) {
         return false;
      } else {
         this.storeAt(start, src, off, len);
         this.writePos = start + len;
         return true;
      }
   }

   private static void copyBytes(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
      for(int index = 0; index < length; ++index) {
         dest[destPos + index] = src[srcPos + index];
      }
   }

   /**
    * Overwrites positions already in the buffer and appends past its end. This lets positions the
    * fast paths wrote beyond writePos be reused.
    */
   private void storeAt(int pos, byte[] src, int srcPos, int length) {
      for(int index = 0; index < length; ++index) {
         byte value = src[srcPos + index];
         int target = pos + index;
         if (target >= this.buffer.size()) {
            this.buffer.add(value);
         } else {
            this.buffer.array()[target] = value;
         }
      }
   }

   /**
    * Appends {@code length} bytes copied from {@code offset} bytes behind the write position.
    */
   public boolean copyMatch(int offset, int length) {
      int start = (int)this.writePos;
      long remaining = this.limit - (long)start;

      assert start >= this.windowStart;

      // Rejects offsets that reach before windowStart. With 10 bytes written, offset 10 is
      // accepted and offset 11 is not.
      if ((long)start - this.windowStart <= (long)(offset - 1)) {
         return false;
      } else {
         // Always copies two 8-byte blocks, 16 bytes in total, but advances writePos by only
         // length, so the extra bytes get overwritten later. With offset 8, the second block reads
         // the 8 bytes the first block just stored, repeating them.
         if (length <= 16 && offset >= 8 && remaining >= (long)16) {
            byte[] chunk = new byte[8];
            int source = start - offset;
            copy8(this.buffer.array(), source, chunk, 0);
            this.storeAt(start, chunk, 0, chunk.length);
            source += 8;
            copy8(this.buffer.array(), source, chunk, 0);
            this.storeAt(start + 8, chunk, 0, chunk.length);
         } else {
            byte[] data = this.buffer.array();
            // Pads the buffer with zeros first, so direct array indexing up to start + length
            // stays in range.
            int missing = start + length - this.buffer.size();
            if (missing > 0) {
               this.buffer.addAll(new byte[missing]);
               data = this.buffer.array();
            }

            // Both branches copy forward one byte at a time, so an offset smaller than length
            // repeats a pattern: offset 1 with length 4 after 'a' yields 'aaaa'. Near the limit,
            // the copy fails if length does not fit.
            if (remaining >= (long)(length + slack)) {
               copyBytes(data, start - offset, data, start, length);
            } else {
               if (remaining < (long)length) {
                  return false;
               }

               copyOverlapping(data, start - offset, data, start, length);
            }
         }

         this.writePos = (long)(start + length);
         return true;
      }
   }

   static void copyOverlapping(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
      assert length > 0;

      do {
         dest[destPos++] = src[srcPos++];
      } while(--length > 0);

   }

   /**
    * Needs length of at most 16, at least 16 + minMatch bytes available in src, and 16 bytes of
    * room. Like the fast path, it stores 16 bytes but advances by length. Otherwise it returns
    * false without writing.
    */
   public boolean copyShortMatch(byte[] src, int srcPos, int srcAvailable, int length) {
      int start = (int)this.writePos;
      long remaining = this.limit - (long)start;
      if (length <= 16 && srcAvailable >= 16 + minMatch && remaining >= (long)16) {
         byte[] chunk = new byte[8];
         copy8(src, srcPos, chunk, 0);
         this.storeAt(start, chunk, 0, chunk.length);
         srcPos += 8;
         copy8(src, srcPos, chunk, 0);
         this.storeAt(start + 8, chunk, 0, chunk.length);
         this.writePos = (long)(start + length);
         return true;
      } else {
         return false;
      }
   }

   private static void copy8(byte[] src, int srcPos, byte[] dest, int destPos) {
      System.arraycopy(src, srcPos, dest, destPos, 8);
   }

   /**
    * Distance and remaining length of a back-reference that the limit cut off, kept for
    * flushPending.
    */
   private int pendingLength;
   private int pendingDistance;

   /**
    * Number of bytes written so far, the position of the next byte.
    */
   public int size() {
      return (int)this.writePos;
   }

   public boolean hasRoom() {
      return this.writePos < this.limit;
   }

   /**
    * The byte distance + 1 places behind the write position, so 0 is the last byte; before the
    * first byte it is 0.
    */
   public int peekBack(int distance) {
      // The result is unsigned, 0 to 255. With 3 bytes written, distance 2 reads position 0.
      long pos = this.writePos - (long)distance - 1L;
      return pos < this.windowStart ? 0 : this.buffer.array()[(int)pos] & 0xFF;
   }

   public void putByte(byte value) {
      this.storeAt((int)this.writePos, new byte[]{value}, 0, 1);
      ++this.writePos;
   }

   /**
    * Repeats length bytes from distance + 1 bytes back. What does not fit below the limit is kept
    * pending for flushPending once the limit is raised.
    */
   public void copyFromWindow(int distance, int length) throws CorruptDataException {
      // room is the part that fits below the limit. With the limit 2 bytes away and length 5, 2
      // bytes are copied now and 3 are kept pending. A negative distance, or a copy that copyMatch
      // rejects, raises CorruptDataException.
      int room = (int)Math.min(this.limit - this.writePos, (long)length);
      if (distance < 0 || room > 0 && !this.copyMatch(distance + 1, room)) {
         throw new CorruptDataException();
      }
      this.pendingDistance = distance;
      this.pendingLength = length - room;
   }

   /**
    * Resumes a cut-off copy after the limit has been raised. If the new limit is still short, it
    * leaves a smaller remainder pending.
    */
   public void flushPending() throws CorruptDataException {
      if (this.pendingLength > 0) {
         this.copyFromWindow(this.pendingDistance, this.pendingLength);
      }
   }
}
