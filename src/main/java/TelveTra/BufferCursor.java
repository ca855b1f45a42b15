/*
 * Reads and writes the fields of a fixed-layout record in a CharWindow at a given offset: a short
 * at offset, a second short at offset + 1 and a reference at offset + 2. Cursors share the window,
 * so a write through one cursor is seen by every cursor at that offset.
 */
package TelveTra;

/**
 * Cursor for reading values from a position in a buffer.
 *  
 */
class BufferCursor {
  // The buffer that contains the value to write.
  private CharWindow buffer;
  int offset;

  public BufferCursor(CharWindow buf, int offset) {
    this.buffer = buf;
    this.offset = offset;
  }

  public BufferCursor copy() {
    return new BufferCursor(buffer, offset);
  }

  public short readShort() {
    return (short) buffer.readChar(offset);
  }

  public void writeShort(short value) {
    buffer.writeChar(offset, (char) value);
  }

  public short readNextShort() {
    return (short) buffer.readChar(offset + 1);
  }

  public void writeNextShort(short value) {
    buffer.writeChar(offset + 1, (char) value);
  }

  public void addToNextShort(short delta) {
    writeNextShort((short) (readNextShort() + delta));
  }

  public WriteCursor readRef() {
    // A stored 0 means no reference: readRef returns null for it, and writeRef stores 0 for null.
    int ref = (int) buffer.readInt(offset + 2);
    if (ref == 0)
      return null;
    else
      return new WriteCursor(buffer, ref);
  }

  public void writeRef(WriteCursor value) {
    buffer.writeInt(offset + 2, value == null ? 0L : value.getOffset());
  }

  public RecordCursor view() {
    return new RecordCursor(buffer, offset);
  }
}
