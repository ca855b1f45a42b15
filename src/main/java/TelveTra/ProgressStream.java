/*
 * InputStream that yields data decoded from the wrapped input by a GzipState or SnappyState
 * target. Each read points the window (outBuffer, written, limit) at the caller's array, resets
 * and configures the target to report output as events rather than write files, and runs it.
 * writeBinary then copies each block it receives into that window and interrupts the target once
 * the window is full. The other listener callbacks ignore their data.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;

public class ProgressStream extends BaseInputStream implements DataListener, StatusListener {

	private byte[] readBuffer;
    private byte[] singleByte = new byte[1];
    protected Object target = null;
    protected byte[] outBuffer;
    protected boolean finished = false;
    protected boolean closed = false;
    private int written = 0;
    private int limit = 0;
    private int pending = 0;

	/**
	 * target must not be null and outSize must be positive, otherwise construction throws.
	 */
	ProgressStream(InputStream in, Object target, int outSize, int bufSize) throws IOException {
		super(in);

		if (target == null) {
			throw new NullPointerException();
		}

		this.target = null;

		if (outSize <= 0) {
			throw new IllegalArgumentException("Negative bufferSize");
		}

		this.target = target;

		readBuffer = new byte[bufSize];
	}

	public ProgressStream(InputStream in, Object target, int outSize) throws IOException {
		this(in, target, outSize, 2048);
	}

	@Override
	public int read() throws IOException {
		ensureOpen();

		try {
			// Goes through the array path with a one-byte scratch buffer and returns the byte as 0
			// to 255, or -1 when nothing was decoded.
			return (read(singleByte, 0, singleByte.length) == -1 ? -1 : singleByte[0] & 0xff);

		} catch (Exception ex) {
			throw new IOException(StringUtils2.errorMessage(ex));
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		try {
			ensureOpen();

		} catch (IOException ex) {
			throw new IOException(StringUtils2.errorMessage(ex));
		}

		// Any negative operand makes the OR negative, which also catches off + len overflowing.
		// Example: off 1 with len Integer.MAX_VALUE wraps off + len to a negative number.
		if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
			throw new IndexOutOfBoundsException();
		}

		try {
			// A zero-length request returns 0 without running the target.
			return (len == 0) ? 0 : fillBuffer(b, off, len);

		} catch (IOException ex) {
			// Every failure is rethrown as a new IOException built from the message alone, so the
			// original exception is not attached as its cause.
			throw new IOException(StringUtils2.errorMessage(ex));

		} catch (Exception ex) {
			throw new IOException(StringUtils2.errorMessage(ex));
		}
	}

	/**
	 * written starts at off and limit is off + len, so writeBinary fills exactly the requested
	 * slice.
	 */
	protected int fillBuffer(byte[] b, int off, int len) throws Exception {
		outBuffer = b;
		written = off;
		limit = off + len;

		if (target instanceof GzipState) {
			((GzipState)target).reset();
			((GzipState)target).setInputStream(input);
			((GzipState)target).addDataListener((DataListener)this);
			((GzipState)target).configure("WriteToProgressEvent=True");
			((GzipState)target).configure("WriteToFile=False");
			((GzipState)target).prepare();
			((GzipState)target).run();

		} else if (target instanceof SnappyState) {
			((SnappyState)target).reset();
			((SnappyState)target).setInputStream(input);
			((SnappyState)target).addStatusListener((StatusListener)this);
			((SnappyState)target).configure("WriteToProgressEvent=True");
			((SnappyState)target).configure("WriteToFile=False");
			((SnappyState)target).prepare();
			((SnappyState)target).run();
		}

		// The return value is the number of bytes copied, or -1 when nothing was decoded.
		return (written > off) ? written - off : -1;
	}

	protected void ensureOpen() throws IOException {
		if (closed) {
			throw new IOException("Stream closed");
		}
	}

	@Override
	public int available() throws IOException {
		ensureOpen();
		return (finished) ? 0 : 1;
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			try {
				// closed is set in finally, so the stream counts as closed even when closing the
				// input throws, and later calls do nothing.
				super.close();

			} finally {
				closed = true;
			}
		}
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public void mark(int readlimit) {
	}

	@Override
	public void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}

	@Override
	public void writeNullFlags(int nullCnt, boolean[] nullFlags) {
	}

	@Override
	public void writeBlock(int blockCnt) {
	}

	@Override
	public void writeStringValues(String oKeys, int okLen, int valLen, String keyVal, boolean[] cohortVal) {
	}

	@Override
	public void writeStrings(String[] rblkVal, boolean[] typeVal) {
	}

	@Override
	public void writeBinary(byte[] dataBytes, String statsBytes, long actualLength, int pageCnt) {
		// Example: with 100 bytes of room and a 300-byte block, 100 bytes are copied and written
		// reaches limit; the next block triggers the interrupt.
		if (written < limit) {
			// The copy is clipped to the room left, so data beyond the space is lost.
			int count = Math.min(dataBytes.length, limit - written);
			System.arraycopy(dataBytes, 0, outBuffer, written, count);
			written += count;

		} else if (target instanceof GzipState) {
			// output buffer is full, stop the decoder
			((GzipState)target).interrupt();

		} else if (target instanceof SnappyState) {
			((SnappyState)target).interrupt();
		}
	}
}
