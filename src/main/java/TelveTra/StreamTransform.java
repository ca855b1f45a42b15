/*
 * Base for transforms that watch a byte stream without changing it. Subclasses implement process
 * to consume input, flushBuffer to produce their result, and finish. The pass-through methods copy
 * or return the input unchanged, while the result of flushBuffer is kept in m_buffer and read
 * through getBuffer.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;

abstract class StreamTransform implements Transform {

	protected int m_position = 0;
	/**
	 * Last flushBuffer result; empty until the first flush.
	 */
	protected byte[] m_buffer = new byte[0];
	protected int m_blockSize = 0;

	@Override
	public boolean isFinished() {
		return true;
	}

	@Override
	public int getInputSize() {
		return 0;
	}

	@Override
	public int getOutputSize() {
		return 0;
	}

	public int getPosition() {
		return m_position;
	}

	public byte[] getBuffer() {
		return m_buffer;
	}

	/**
	 * The input is copied to outBuffer unchanged and its count returned; a null outBuffer only
	 * feeds process.
	 */
	@Override
	public int transformTo(byte[] inBuffer, int inOffset, int inCount, byte[] outBuffer, int outOffset)
			throws ValidationException {
		process(inBuffer, inOffset, inCount);
		if (outBuffer != null) {
			System.arraycopy(inBuffer, inOffset, outBuffer, outOffset, inCount);
		}
		return inCount;
	}

	@Override
	public byte[] transformCopy(byte[] inBuffer, int inOffset, int inCount) throws ValidationException {
		process(inBuffer, inOffset, inCount);
		m_buffer = flushBuffer();
		byte[] cpy = new byte[inCount];
		System.arraycopy(inBuffer, inOffset, cpy, 0, inCount);
		return cpy;
	}

	public abstract void finish() throws ValidationException;

	public byte[] transform(byte[] buffer) throws ValidationException {
		return finishBuffer(buffer, 0, buffer.length);
	}

	/**
	 * finish runs before the data is processed; then the flush result is stored and a copy is
	 * returned so callers cannot change m_buffer.
	 */
	public byte[] finishBuffer(byte[] buffer, int offset, int count) throws ValidationException {
		finish();
		process(buffer, offset, count);
		m_buffer = flushBuffer();
		return m_buffer.clone();
	}

	public byte[] transform(InputStream inputStream) throws ValidationException, IOException {
		finish();
		byte[] bytes = new byte[32768];
		int offset = 0;
		int inBytes = 0;
		// Reads in 32768-byte chunks until read returns 0 or -1.
		while ((inBytes = inputStream.read(bytes, 0, bytes.length)) > 0) {
			process(bytes, 0, inBytes);
		}
		m_buffer = flushBuffer();
		return m_buffer.clone();
	}

	protected abstract void process(byte[] inBuffer, int inOffset, int inCount) throws ValidationException;

	protected abstract byte[] flushBuffer() throws ValidationException;
}
