package TelveTra;

/**
 * The legal sizes of a key, block or tag, in bits: from min to max in steps of skip (skip 0 allows
 * min only).
 */
class SizeRange {

	final int min;
	final int max;
	final int skip;

	SizeRange(int min, int max, int skip) {
		this.min = min;
		this.max = max;
		this.skip = skip;
	}

	boolean contains(int bits) {
		if (bits < min || bits > max) {
			return false;
		}
		// With min 128, max 256 and skip 64, the legal sizes are 128, 192 and 256; 160 fails the
		// modulus.
		return skip == 0 ? bits == min : (bits - min) % skip == 0;
	}

	/** Whether any of the ranges holds the size; no ranges at all hold any size. */
	static boolean anyContains(SizeRange[] ranges, int bits) {
		// A null array sets no restriction. An empty array instead falls through the loop and
		// admits no size.
		if (ranges == null) {
			return true;
		}
		for (SizeRange range : ranges) {
			if (range.contains(bits)) {
				return true;
			}
		}
		return false;
	}
}
