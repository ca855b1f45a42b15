/*
 * Accumulates bytes in a growable buffer that starts at 256 bytes, with length marking how much of
 * it is valid; setBytes and appendString replace the content, while append and appendText add to
 * it. The string methods encode or decode with the charset from setCharset, so that must be set
 * first, and toByteArray and copyOfRange return copies trimmed to the requested span.
 */
package TelveTra;

class ByteBuilder {
	private byte[] buffer = new byte[256];
	private int length;
	private String charset;
	
	ByteBuilder setCharset(String charset) {
		this.charset = charset;
		return this;
	}
	
	ByteBuilder setBytes(final byte[] bytes,
			final int offset, final int length) {
		// The test is strictly greater, so when length equals the buffer size the buffer is
		// replaced by a fresh copy rather than overwritten in place.
		if (buffer.length > length) {
			System.arraycopy(bytes, offset, buffer, 0, length);
		} else {
			buffer = ByteArrayUtil.copy(bytes, offset, length);
		}
		this.length = length;
		return this;
	}
	
	ByteBuilder setBytes(final byte[] bytes, final int length) {
		return setBytes(bytes, 0, length);
	}
	
	ByteBuilder setBytes(final byte[] bytes) {
		return setBytes(bytes, bytes.length);
	}
	
	// replaces the current content with the encoded string
	ByteBuilder appendString(final String string) throws CastException {
		return setBytes(ErrorContext.toBytes(string, charset));
	}

	ByteBuilder appendText(final String value) throws CastException {
		return append(ErrorContext.toBytes(value, charset));
	}
	
	ByteBuilder append(final byte[] bytes) {
		return append(bytes, 0, bytes.length);
	}
	
	ByteBuilder append(final byte[] bytes, final int offset, final int end) {
		if (bytes != null) {
			// end is an exclusive index, not a count: append(b, 2, 5) copies three bytes.
			final int l = end - offset;
			ensureCapacity(l);
			System.arraycopy(bytes, offset, buffer, this.length, l);
			this.length += l;
		}
		return this;
	}
	
	private void ensureCapacity(final int cap) {
		final int m = this.length + cap;
		if (buffer.length < m) {
			try {
				// Grows to the needed size plus a quarter, so 300 needed gives 375, and a run of
				// small appends does not reallocate each time.
				final byte[] buf = new byte[m + m / 4];
				System.arraycopy(buffer, 0, buf, 0, this.length);
				buffer = buf;
			} catch (OutOfMemoryError e) {
				throw new PropertyException("Java heap space out of memory.");
			}
		}
	}
	
	byte[] toByteArray() {
		final byte[] bytes = new byte[length];
		System.arraycopy(buffer, 0, bytes, 0, length);
		return bytes;
	}
	
	byte[] copyOfRange(final int start, final int end) {
		final byte[] bytes = new byte[end - start];
		System.arraycopy(buffer, start, bytes, 0, end - start);
		return bytes;
	}

	int size() {
		return length;
	}
	
	/**
	 * Only the first length bytes are decoded, and any failure comes back as a CastException.
	 */
	public String decodeString() throws CastException {
    	try {
			return ErrorContext.decode(buffer, 0, length, charset);
		} catch (Exception ex) {
			throw new CastException(
					"CustomByteBuffer2",
					ErrorContext.messageOf(ex), ex);
		}
    }
}
