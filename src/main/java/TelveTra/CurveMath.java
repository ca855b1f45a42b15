package TelveTra;

import java.math.BigInteger;

/**
 * Arithmetic on the Ed448-Goldilocks curve x^2 + y^2 = 1 + d x^2 y^2 (d = -39081) over the field
 * of p = 2^448 - 2^224 - 1 (RFC 7748, RFC 8032). A field element is an int[16] of 28-bit limbs,
 * least significant first; every operation leaves each limb in [0, 2^28), so the value is below
 * 2^448 but not always below p until reduce runs. Scalars are little-endian 32-bit words.
 */
final class CurveMath
{
	private static final int LIMBS = 16;
	/**
	 * 16 limbs of 28 bits make exactly 448 bits. Two limbs multiply to below 2^56, so a sum of 16
	 * such products stays below 2^60 and fits a long.
	 */
	private static final int BITS = 28;
	private static final long MASK = (1L << BITS) - 1;

	private static final BigInteger P = BigInteger.ONE.shiftLeft(448)
			.subtract(BigInteger.ONE.shiftLeft(224)).subtract(BigInteger.ONE);

	/** d = -39081 as a field element. */
	private static final int[] D = fromBig(P.subtract(BigInteger.valueOf(39081)));

	/** The base point of RFC 8032, section 5.2.5. */
	private static final int[] BASE_X = fromBig(new BigInteger(
			"224580040295924300187604334099896036246789641632564134246125461686950415467406032909"
			+ "029192869357953282578032075146446173674602635247710"));
	private static final int[] BASE_Y = fromBig(new BigInteger(
			"298819210078481492676017930443930673437544040154080242095928241372331506189835876003"
			+ "536878655418784733982303233503462500531545062832660"));

	private CurveMath()
	{
	}

	/**
	 * Expects a value in [0, 2^448); each limb is the next 28 bits, least significant first.
	 */
	private static int[] fromBig(BigInteger value)
	{
		int[] out = new int[LIMBS];
		for (int i = 0; i < LIMBS; i++) {
			out[i] = value.shiftRight(BITS * i).intValue() & (int) MASK;
		}
		return out;
	}

	// ---- field arithmetic ----

	/**
	 * Propagates carries through 16 signed long limbs into out; a carry out of the top limb has
	 * weight 2^448 = 2^224 + 1 (mod p), so it goes back into limbs 0 and 8.
	 */
	private static void carry(long[] v, int[] out)
	{
		long top;
		// Arithmetic shifts carry negative limbs from sub as borrows. Folding top into limbs 0 and
		// 8 can carry again, so the pass repeats until nothing leaves the top limb.
		do {
			for (int k = 0; k < LIMBS - 1; k++) {
				v[k + 1] += v[k] >> BITS;
				v[k] &= MASK;
			}
			top = v[LIMBS - 1] >> BITS;
			v[LIMBS - 1] &= MASK;
			v[0] += top;
			v[8] += top;
		} while (top != 0);
		for (int k = 0; k < LIMBS; k++) {
			out[k] = (int) v[k];
		}
	}

	private static void add(int[] out, int[] a, int[] b)
	{
		long[] v = new long[LIMBS];
		for (int k = 0; k < LIMBS; k++) {
			v[k] = (long) a[k] + b[k];
		}
		carry(v, out);
	}

	private static void sub(int[] out, int[] a, int[] b)
	{
		long[] v = new long[LIMBS];
		for (int k = 0; k < LIMBS; k++) {
			v[k] = (long) a[k] - b[k];
		}
		carry(v, out);
	}

	/** out = a * b mod p (limbs in [0, 2^28), not necessarily below p); out may be a or b. */
	public static void multiply(int[] out, int[] a, int[] b)
	{
		long[] c = new long[2 * LIMBS];
		for (int i = 0; i < LIMBS; i++) {
			long ai = a[i];
			for (int j = 0; j < LIMBS; j++) {
				c[i + j] += ai * b[j];
			}
		}
		for (int k = 0; k < 2 * LIMBS - 1; k++) {
			c[k + 1] += c[k] >> BITS;
			c[k] &= MASK;
		}
		// limb k >= 16 has weight 2^(28(k-16)) * 2^448 = 2^(28(k-8)) + 2^(28(k-16)) (mod p)
		for (int k = 2 * LIMBS - 1; k >= LIMBS; k--) {
			c[k - 8] += c[k];
			c[k - 16] += c[k];
			c[k] = 0;
		}
		carry(c, out);
	}

	/** Brings a to its canonical value in [0, p). */
	public static void reduce(int[] a)
	{
		long[] v = new long[LIMBS];
		for (int k = 0; k < LIMBS; k++) {
			v[k] = a[k];
		}
		carry(v, a);
		// a < 2^448 < 2p, so one conditional subtraction of p is enough
		int[] t = new int[LIMBS];
		long borrow = 0;
		for (int k = 0; k < LIMBS; k++) {
			// p has every limb equal to 2^28 - 1 except limb 8, which is 2^28 - 2 because of the
			// -2^224 term.
			long pk = k == 8 ? MASK - 1 : MASK;
			long d = a[k] - pk - borrow;
			borrow = d < 0 ? 1 : 0;
			t[k] = (int) (d & MASK);
		}
		// A final borrow means a < p, so a is kept as it is.
		if (borrow == 0) {
			System.arraycopy(t, 0, a, 0, LIMBS);
		}
	}

	/** Returns 1 when a is 0 mod p, else 0. */
	public static int isZero(int[] a)
	{
		// Works on a copy so a is not changed. Reduction is needed because both 0 and p fit in the
		// limbs.
		int[] t = a.clone();
		reduce(t);
		int bits = 0;
		for (int k = 0; k < LIMBS; k++) {
			bits |= t[k];
		}
		return bits == 0 ? 1 : 0;
	}

	/** out = a^(p-2) = 1/a mod p (0 for a = 0). */
	private static void invert(int[] out, int[] a)
	{
		// Square-and-multiply over the bits of p - 2 from the top down (Fermat's little theorem);
		// a = 0 stays 0.
		BigInteger e = P.subtract(BigInteger.TWO);
		int[] r = new int[LIMBS];
		r[0] = 1;
		for (int i = e.bitLength() - 1; i >= 0; i--) {
			multiply(r, r, r);
			if (e.testBit(i)) {
				multiply(r, r, a);
			}
		}
		copyWords(out, r);
	}

	/**
	 * out[i] = 1 / in[i] for the first n elements, with one inversion (Montgomery's trick). If
	 * any input is zero every output is zero.
	 */
	public static void batchInvert(int[][] out, int[][] in, int n)
	{
		if (n <= 0) {
			return;
		}
		// prefix[i] = in[0] * ... * in[i]. For n = 3: inv = 1/(a0 a1 a2), out[2] = inv * a0 a1,
		// and the running inverse becomes 1/(a0 a1).
		int[][] prefix = new int[n][];
		prefix[0] = in[0].clone();
		for (int i = 1; i < n; i++) {
			prefix[i] = new int[LIMBS];
			multiply(prefix[i], prefix[i - 1], in[i]);
		}
		int[] inv = new int[LIMBS];
		invert(inv, prefix[n - 1]);
		for (int i = n - 1; i > 0; i--) {
			// next reads in[i] before out[i] is written, so out may share arrays with in. Each
			// out[i] must already hold an int[16].
			int[] next = new int[LIMBS];
			multiply(next, inv, in[i]);
			multiply(out[i], inv, prefix[i - 1]);
			inv = next;
		}
		copyWords(out[0], inv);
	}

	public static void copyWords(int[] dst, int[] src)
	{
		System.arraycopy(src, 0, dst, 0, LIMBS);
	}

	// ---- points ----

	/** Sets s to the RFC 8032 base point in extended coordinates (Z = 1, T = x*y). */
	public static void initGenerator(PointState s)
	{
		copyWords(s.x, BASE_X);
		copyWords(s.y, BASE_Y);
		// With Z = 1 the extended coordinate T equals x * y.
		java.util.Arrays.fill(s.z, 0);
		s.z[0] = 1;
		multiply(s.t, BASE_X, BASE_Y);
	}

	/** Projective form of an extended point: drops T. */
	public static void loadFromState(FieldElement dst, PointState src)
	{
		copyWords(dst.x, src.x);
		copyWords(dst.y, src.y);
		copyWords(dst.z, src.z);
	}

	/** Extended form of a projective point: (XZ : YZ : XY : Z^2). */
	public static void loadFromElement(PointAccumulator dst, FieldElement src)
	{
		// Copies first, so dst may share arrays with src without later products reading
		// overwritten values.
		int[] x = src.x.clone(), y = src.y.clone(), z = src.z.clone();
		multiply(dst.x, x, z);
		multiply(dst.y, y, z);
		multiply(dst.t, x, y);
		multiply(dst.z, z, z);
	}

	public static void copyElement(FieldElement dst, FieldElement src)
	{
		copyWords(dst.x, src.x);
		copyWords(dst.y, src.y);
		copyWords(dst.z, src.z);
	}

	public static void copyAccumulator(PointAccumulator dst, PointAccumulator src)
	{
		copyWords(dst.x, src.x);
		copyWords(dst.y, src.y);
		copyWords(dst.t, src.t);
		copyWords(dst.z, src.z);
	}

	public static void copyTablePoint(TablePoint dst, TablePoint src)
	{
		copyWords(dst.x, src.x);
		copyWords(dst.y, src.y);
		copyWords(dst.t, src.t);
	}

	/** Splits an extended point into its X, Y, T part and its Z. */
	public static void toTemp(PointTemp dst, PointAccumulator src)
	{
		copyWords(dst.point.x, src.x);
		copyWords(dst.point.y, src.y);
		copyWords(dst.point.t, src.t);
		copyWords(dst.z, src.z);
	}

	/** Doubles a projective point in place (RFC 8032, section 5.2.4). */
	public static void doubleElement(FieldElement p)
	{
		int[] b = new int[LIMBS], c = new int[LIMBS], d = new int[LIMBS], e = new int[LIMBS];
		int[] h = new int[LIMBS], j = new int[LIMBS], u = new int[LIMBS];
		// Every read of p happens before p.x, p.y and p.z are written, so the doubling can be done
		// in place.
		add(u, p.x, p.y);
		multiply(b, u, u);
		multiply(c, p.x, p.x);
		multiply(d, p.y, p.y);
		add(e, c, d);
		multiply(h, p.z, p.z);
		add(h, h, h);
		sub(j, e, h);
		sub(u, b, e);
		multiply(p.x, u, j);
		sub(u, c, d);
		multiply(p.y, e, u);
		multiply(p.z, e, j);
	}

	/** Doubles an extended point in place (a = 1 twisted Edwards doubling). */
	public static void doublePoint(PointAccumulator p)
	{
		int[] a = new int[LIMBS], b = new int[LIMBS], c = new int[LIMBS], e = new int[LIMBS];
		int[] f = new int[LIMBS], g = new int[LIMBS], h = new int[LIMBS];
		multiply(a, p.x, p.x);
		multiply(b, p.y, p.y);
		multiply(c, p.z, p.z);
		add(c, c, c);
		add(e, p.x, p.y);
		multiply(e, e, e);
		sub(e, e, a);
		sub(e, e, b);
		add(g, a, b);
		sub(f, g, c);
		sub(h, a, b);
		multiply(p.x, e, f);
		multiply(p.y, g, h);
		multiply(p.t, e, h);
		multiply(p.z, f, g);
	}

	/** acc += (x2 : y2 : t2 : z2), the unified extended addition, complete since d is a non-square. */
	private static void addExtended(PointAccumulator p, int[] x2, int[] y2, int[] t2, int[] z2)
	{
		int[] a = new int[LIMBS], b = new int[LIMBS], c = new int[LIMBS], d = new int[LIMBS];
		int[] e = new int[LIMBS], f = new int[LIMBS], g = new int[LIMBS], h = new int[LIMBS];
		int[] u = new int[LIMBS];
		// Every read of p and of x2..z2 comes before the first write to p.
		multiply(a, p.x, x2);
		multiply(b, p.y, y2);
		multiply(c, p.t, t2);
		multiply(c, c, D);
		multiply(d, p.z, z2);
		add(e, p.x, p.y);
		add(u, x2, y2);
		multiply(e, e, u);
		sub(e, e, a);
		sub(e, e, b);
		sub(f, d, c);
		add(g, d, c);
		sub(h, b, a);
		multiply(p.x, e, f);
		multiply(p.y, g, h);
		multiply(p.t, e, h);
		multiply(p.z, f, g);
	}

	public static void addPoint(PointAccumulator p, PointTemp q)
	{
		addExtended(p, q.point.x, q.point.y, q.point.t, q.z);
	}

	/** acc -= q, adding the negation (-X : Y : -T : Z). */
	public static void subtractPoint(PointAccumulator p, PointTemp q)
	{
		int[] zero = new int[LIMBS], nx = new int[LIMBS], nt = new int[LIMBS];
		// 0 - x leaves -x mod p once carry folds the borrow back in.
		sub(nx, zero, q.point.x);
		sub(nt, zero, q.point.t);
		addExtended(p, nx, q.point.y, nt, q.z);
	}

	// ---- scalars ----

	private static BigInteger order(TableSetup ctx)
	{
		BigInteger c = BigInteger.ZERO;
		for (int i = ctx.constantLength - 1; i >= 0; i--) {
			c = c.shiftLeft(32).or(BigInteger.valueOf(ctx.constantWords[i] & 0xFFFFFFFFL));
		}
		// For example, wordCount = 2, topBit = 5 and c give q = 2^37 - c.
		return BigInteger.ONE.shiftLeft(32 * (ctx.wordCount - 1) + ctx.topBit).subtract(c);
	}

	/**
	 * Reduces the scalar held in s[0..len) (little-endian words) plus an extra top word `high`
	 * modulo the group order of ctx, writing the result back into s[0..len).
	 */
	public static void recodeScalar(int[] s, int len, int high, TableSetup ctx)
	{
		BigInteger value = BigInteger.valueOf(high & 0xFFFFFFFFL);
		for (int i = len - 1; i >= 0; i--) {
			value = value.shiftLeft(32).or(BigInteger.valueOf(s[i] & 0xFFFFFFFFL));
		}
		// Only the low len words are written back, so the order must fit in len words.
		value = value.mod(order(ctx));
		for (int i = 0; i < len; i++) {
			s[i] = value.shiftRight(32 * i).intValue();
		}
	}

	/**
	 * out[off..off+n) = -s - (c & mask) modulo 2^(32n), with s taken from its first n words and the
	 * constant c from clen words. For mask = -1 and q = 2^top - c, adding 2^top afterwards gives
	 * q - s, the complement of s with respect to q.
	 */
	public static void complementScalar(int[] out, int off, int[] s, int n, int[] c, int clen,
			int mask)
	{
		long borrow = 0;
		for (int i = 0; i < n; i++) {
			// Words of c past clen count as zero. mask = 0 leaves only -s.
			long ci = i < clen ? (c[i] & mask) & 0xFFFFFFFFL : 0;
			long v = -(s[i] & 0xFFFFFFFFL) - ci - borrow;
			out[off + i] = (int) v;
			// v lies in [-(2^33 - 1), 0], so the borrow to the next word is 0, 1 or 2.
			borrow = -(v >> 32);
		}
	}
}
