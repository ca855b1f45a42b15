/*
 * Cursor over a CharWindow that keeps a record's length at offset 8 from the cursor, or in a field
 * when there is no buffer. advance moves by whole records, so advance(2) from offset 24 gives 48.
 */
package TelveTra;

class RecordCursor extends WriteCursor
{

  private long length;

  public RecordCursor(CharWindow buf, int pointer) {
    super(buf, pointer);
  }

  public RecordCursor() {
  }

  public long getLength() {
    if(buffer == null) return length;
    return buffer.readInt(offset + 8);
  }

  public void setLength(long length) {
    if(buffer == null) this.length = length;
    else buffer.writeInt(offset + 8, length);
  }

  /**
   * Gives a plain WriteCursor at the same buffer and offset.
   */
  public static WriteCursor toPointer(RecordCursor item) {
    return new WriteCursor(item.buffer, item.offset);
  }

  // Each record occupies 12 bytes.
  public int advance(int byDistanceToNext) {
    offset += byDistanceToNext * 12;
    return offset;
  }
}
