/*
 * Accumulates byte copies of other sequences as separate chunks and writes them out in append
 * order, with a running length total so size() needs no scan.
 */
package TelveTra;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ByteChunkWriter extends ByteSequence {
	private final ArrayList<byte[]> chunks = new ArrayList<byte[]>();
	/**
	 * Sum of every chunk's length, held as a long so totals past the int range still fit.
	 */
	private long totalLength = 0;

	// copies the source content and keeps it as a chunk
	public void appendFrom(final ByteSequence source) throws Exception {
		byte[] o = source.toBytes(-1);

		// add
		this.chunks.add(o);

		// size
		this.totalLength += o.length;
	}

	@Override
	public void writeTo(final OutputStream output) throws IOException {
		for (int i = 0; i < chunks.size(); i++)
			output.write(chunks.get(i));
	}

	@Override
	public long size() {
		return totalLength;
	}
}
