/*
 * Collects written bytes in a buffer one cipher block long and passes each full buffer through a
 * transform made by the cipher, transforming the remaining bytes when the buffer is flushed. The
 * constructor configures the cipher and then calls finish, which clears the buffer and builds the
 * engine. writeByte and process fill the buffer. flushBuffer transforms what is left and calls
 * finish again, so the same object can take another stream.
 */
package TelveTra;

public class BlockCipherStream2 extends StreamTransform {
	
	private BlockCipherStream2() {}
	
	public BlockCipherStream2(BlockCipher cipher, byte[] key) throws ValidationException {
		// Defaults are a 16-byte IV, a position of half the cipher block size (64 for a block size
		// of 128) and 3 rounds.
		this(cipher, key, new byte[16], cipher.getBlockSize() / 2, 3);
	}

	public BlockCipherStream2(BlockCipher cipher, byte[] key, byte[] iv, int position, int rounds) throws ValidationException {
		this.m_position = position;
		this.cipher = cipher;
		this.cipher.setMode(1);
		this.cipher.setRounds(rounds);
		this.key = key;
		this.iv = iv;
		// The buffer holds the block size divided by 8 bytes, so a block size of 128 gives a
		// 16-byte buffer.
		buffer2 = new byte[cipher.getBlockSize() / 8];
		this.finish();
	}
	
	@Override
	public void finish() throws ValidationException {
		bufferPos = 0;
		for (int i = 0; i < buffer2.length; i++) {
			buffer2[i] = 0;
		}
		// A new engine is made on first use and again whenever the current one reports it is not
		// finished.
		if ( engine == null || ! engine.isFinished()) {
			engine = cipher.createTransform(key, iv);
		}
	}
	
	public void writeByte(byte b2) throws ValidationException {
		// A full buffer is only transformed once another byte arrives, so the last full block
		// stays in the buffer for flushBuffer.
		if (bufferPos == buffer2.length) {
			try {
				engine.transformTo(buffer2, 0, buffer2.length, buffer2, 0);
			} catch (Exception ex) {
				throw new ValidationException(ex.toString());
			}
			bufferPos = 0;
		}
		buffer2[bufferPos++] = b2;
	}
	
	@Override
	protected void process(byte[] buff, int pos, int len) throws ValidationException {
		int free = buffer2.length - bufferPos;
		if (len > free) {
			System.arraycopy(buff, pos, buffer2, bufferPos, free);
			try {
				engine.transformTo(buffer2, 0, buffer2.length, buffer2, 0);
			} catch (Exception ex) {
				throw new ValidationException(ex.toString());
			}
			bufferPos = 0;
			len -= free; pos += free;
			// The test is strictly greater, so a final chunk exactly one buffer long is copied
			// into the buffer instead of being transformed here.
			while (len > buffer2.length) {
				try {
					engine.transformTo(buff, pos, buffer2.length, buffer2, 0);
				} catch (Exception ex) {
					throw new ValidationException(ex.toString());
				}
				len -= buffer2.length; pos += buffer2.length;
			}
		}
		System.arraycopy(buff, pos, buffer2, bufferPos, len);
		bufferPos += len;
	}
	
	@Override
	protected byte[] flushBuffer() throws ValidationException {
		byte[] result;
		try {
			result = engine.transformCopy(buffer2, 0, bufferPos);
		} catch (Exception ex) {
			throw new ValidationException(ex.toString());
		}
		// When the buffer was exactly full, the transformed result is cut to one buffer length.
		if (bufferPos == cipher.getBlockSize() / 8) {
			byte[] trimmed = new byte[cipher.getBlockSize() / 8];
			System.arraycopy(result, 0, trimmed, 0, trimmed.length);
			result = trimmed;
		}
		finish();		
		return result;
	}
	
	private BlockCipher cipher;
	private Transform engine;
	private byte[] key;
	private byte[] iv;

	private byte[] buffer2;
	private int bufferPos;	

}
