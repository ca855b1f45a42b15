/*
 * Accumulates text as raw bytes in a ByteStack. Strings and ints are encoded through TextCodec on
 * the way in, and the whole buffer is decoded on the way out. Append methods add to the end, while
 * the insert methods replace the entire contents rather than splicing. Lengths and indexes count
 * bytes, not characters, and most mutators return the constant 0.
 */
package TelveTra;

/**
 * Wrapper around a ByteStack holding UTF-8 encoded text.
 */
public class ByteStringBuilder {

  private ByteStack buffer;

  public ByteStringBuilder() {
    this.buffer = new ByteStack();
  }


  public int appendString(String s) {
    if (s != null) {
      buffer.append(TextCodec.encode(s));
    }
    return 0;
  }


  /**
   * x counts characters of str, not bytes; zero or negative x adds nothing.
   */
  public int appendPrefix(String str, int x) {
    if (x > 0) {
      buffer.append(TextCodec.encode(str.substring(0, x)));
    }
    return 0;
  }


  public int appendBytes(byte[] s) {
    if (s != null) {
      buffer.append(s);
    }
    return 0;
  }


  public int appendBytesLength(byte[] s, int len) {
    if (len > 0) {
      buffer.append(s, 0, len);
    }
    return 0;
  }


  public int appendBytesRange(byte[] value, int start, int len) {
    if (len > 0) {
      buffer.append(value, start, start + len);
    }
    return 0;
  }


  public int appendInt(int x) {
    buffer.append(TextCodec.encode(x + ""));
    return 0;
  }


  /**
   * Replaces the whole buffer with the encoded value, treating null as empty text.
   */
  public int insertString(String value) {
    if (value == null) {
      value = "";
    }

    buffer.set(TextCodec.encode(value));
    return 0;
  }


  public int insertBytes(byte[] value) {
    if (value == null) {
      return clear();
    }

    buffer.set(value);
    return 0;
  }


  public int insertBytesLength(byte[] value, int len) {
    return insertBytesRange(value, 0, len);
  }


  /**
   * A null array clears the buffer; a negative len leaves the contents unchanged, while zero or
   * more replaces them with the given slice.
   */
  public int insertBytesRange(byte[] value, int start, int len) {
    if (value == null) {
      return clear();
    }

    if (len >= 0) {
      buffer.set(value, start, len);
    }
    return 0;
  }


  /**
   * The cast keeps only the low 8 bits of ch, so exactly one byte is added per char.
   */
  public int appendChar(char ch) {
    buffer.append((byte) ch);
    return 0;
  }


  public int appendByte(byte ch) {
    buffer.append(ch);
    return 0;
  }


  public int replaceRange(int start, int end) {
    buffer.set(buffer.range(start, end));
    return 0;
  }


  public int deleteCharAt(int index) {
    buffer.set(buffer.prefix(index));
    return 0;
  }


  public boolean equalsString(String value) {
    if (value == null) {
      value = "";
    }
    return toText().equals(value);
  }


  /**
   * A null array matches only an empty buffer; otherwise the buffer length must equal len and
   * value must hold at least len bytes before the first len bytes are compared.
   */
  public boolean equalsBytes(byte[] value, int len) {
    if (value == null && length() == 0) {
      return true;
    }

    if (length() != len || value.length < len) {
      return false;
    }

    return ByteStack.regionEquals(buffer.toByteArray(), 0, value, 0, len);
  }


  public int appendBuilder(ByteStringBuilder sb) {
    return appendBytesLength(sb.toBytes(), sb.length());
  }


  public int appendBuffer(TextBuffer2 sb) {
    return appendBytesLength(sb.toBytes(), sb.length());
  }


  public String toText() {
    return TextCodec.decode(buffer.toByteArray());
  }


  public byte[] toBytes() {
    return buffer.toByteArray();
  }


  public byte[] rawBytes() {
    return buffer.getBuffer();
  }


  public int clear() {
    buffer.clear();

    return 0;
  }


  public int length() {
    return buffer.length();
  }


  /**
   * Shrinks by keeping bytes 0 to len through replaceRange, or grows by appending spaces one at a
   * time; a 3-byte buffer with len 5 gets two spaces.
   */
  public int setLength(int len) {
    if (buffer.length() == len) {
      return 0;
    } else if (buffer.length() > len) {
      return replaceRange(0, len);
    } else {
      for (int i = buffer.length(); i < len; i++)
        appendChar(' ');
      return 0;
    }
  }


  /**
   * Unlike setLength, this pads with zero bytes, since a new byte array is zero-filled.
   */
  public void truncateOrPad(int len) {
    if (buffer.length() == len) {
      return;
    }
    if (buffer.length() > len) {
      buffer.truncate(len);
    } else {
      byte[] extra = new byte[len - buffer.length()];
      buffer.append(extra);
    }
  }


  /**
   * len is clamped to the current length, so truncate never grows the buffer.
   */
  public int truncate(int len) {
    if (len > buffer.length()) {
      len = buffer.length();
    }

    buffer.set(buffer.prefix(len));
    return 0;
  }


  /**
   * Leaving just the start of a decimal number.
   */
  public int trimToDecimal() throws ArchiveException {
    buffer.set(TextCodec.leadingDecimal(buffer
      .toByteArray()));

    return 0;
  }


  public int toLowerCase2() {
    insertString(toText().toLowerCase());

    return 0;
  }


  public int toInt() {
    return parseDigits(toText());
  }


  /**
   * Parses an optional minus sign followed by the leading digits;
   * stops at the first non-digit.
   */
  private int parseDigits(String value) {
    // Example: "-42x" sets sign to -1, reads 4 and 2 to get 42, stops at x and returns -42; "" and
    // "-" both return 0.
    int result = 0, sign = 1, i = 0;
    if (value == null || value.length() == 0) {
      return 0;
    }
    if ('-' == value.charAt(0)) {
      sign = -1;
      i++;
    }
    while (i < value.length()) {
      if (value.charAt(i) < '0' || value.charAt(i) > '9') {
        break;
      }
      result = result * 10 + (value.charAt(i) - '0');
      i++;
    }
    return sign * result;
  }


  /**
   * Returns null when start is negative or not below length(), so any start on an empty buffer
   * gives null.
   */
  public byte[] subBytes(int start) {
    if (start < 0 || start >= length()) {
      return null;
    }

    return buffer.prefix(start);
  }


  /**
   * Indexes past the end return char 0 instead of throwing.
   */
  public char charAt(int i) {
    if (i >= buffer.length()) {
      return (char) 0;
    } else {
      return (char) buffer.byteAt(i);
    }
  }


  @Override
  public boolean equals(Object o) {
    // A String argument is compared by decoded text; any other object falls back to identity
    // through Object.equals.
    if (o instanceof String) {
      return equalsString((String) o);
    }
    return super.equals(o);
  }


  @Override
  public String toString() {
    return toText();
  }
}
