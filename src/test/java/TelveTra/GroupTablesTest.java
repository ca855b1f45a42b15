/*
 * Checks GroupTables' precomputed Ed448 points and recoded scalar against an independent
 * BigInteger computation. big and words rebuild numbers from the tables' int arrays, and add and
 * times do affine point arithmetic. affine divides a stored point by Z so both sides compare as
 * unique affine coordinates. Each test calls ensureInitialized before the ensure call for the
 * table it reads.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

/**
 * GroupTables' Ed448 tables against points computed here with BigInteger and the affine Edwards
 * addition law of RFC 8032 (d = -39081, p = 2^448 - 2^224 - 1).
 */
class GroupTablesTest {

	private static final BigInteger P = BigInteger.ONE.shiftLeft(448)
			.subtract(BigInteger.ONE.shiftLeft(224)).subtract(BigInteger.ONE);
	/**
	 * d is negative, so it is reduced into 0..P-1 once.
	 */
	private static final BigInteger D = BigInteger.valueOf(-39081).mod(P);
	private static final BigInteger[] B = {
		new BigInteger("224580040295924300187604334099896036246789641632564134246125461686950415467406032909"
				+ "029192869357953282578032075146446173674602635247710"),
		new BigInteger("298819210078481492676017930443930673437544040154080242095928241372331506189835876003"
				+ "536878655418784733982303233503462500531545062832660") };
	/** Group order q = 2^446 - c (RFC 8032). */
	private static final BigInteger Q = BigInteger.ONE.shiftLeft(446).subtract(new BigInteger(
			"13818066809895115352007386748515426880336692474882178609894547503885"));

	/**
	 * The limbs are 28 bits, least significant first, and are rebuilt by Horner's rule from the
	 * top. The final mod P absorbs limbs that are negative or not fully reduced.
	 */
	private static BigInteger big(int[] limbs) {
		BigInteger v = BigInteger.ZERO;
		for (int i = limbs.length - 1; i >= 0; i--) {
			v = v.shiftLeft(28).add(BigInteger.valueOf(limbs[i]));
		}
		return v.mod(P);
	}

	/**
	 * Words are least significant first and masked to unsigned, so a negative int keeps its top
	 * bit as bit 31.
	 */
	private static BigInteger words(int[] w, int off, int n) {
		BigInteger v = BigInteger.ZERO;
		for (int i = off + n - 1; i >= off; i--) {
			v = v.shiftLeft(32).or(BigInteger.valueOf(w[i] & 0xFFFFFFFFL));
		}
		return v;
	}

	/**
	 * Computes x3 = (x1*y2 + y1*x2)/(1 + k) and y3 = (y1*y2 - x1*x2)/(1 - k), where k =
	 * d*x1*x2*y1*y2. It also doubles a point, with (0, 1) as the identity.
	 */
	private static BigInteger[] add(BigInteger[] a, BigInteger[] b) {
		BigInteger k = D.multiply(a[0]).multiply(b[0]).multiply(a[1]).multiply(b[1]).mod(P);
		BigInteger x = a[0].multiply(b[1]).add(a[1].multiply(b[0]))
				.multiply(BigInteger.ONE.add(k).modInverse(P)).mod(P);
		BigInteger y = a[1].multiply(b[1]).subtract(a[0].multiply(b[0]))
				.multiply(BigInteger.ONE.subtract(k).mod(P).modInverse(P)).mod(P);
		return new BigInteger[] { x, y };
	}

	/**
	 * Double-and-add from the top bit, starting at the identity: n = 5 (binary 101) goes B, 2B,
	 * then 4B + B = 5B. n = 0 returns (0, 1).
	 */
	private static BigInteger[] times(BigInteger n, BigInteger[] pt) {
		BigInteger[] r = { BigInteger.ZERO, BigInteger.ONE };
		for (int i = n.bitLength() - 1; i >= 0; i--) {
			r = add(r, r);
			if (n.testBit(i)) {
				r = add(r, pt);
			}
		}
		return r;
	}

	private static BigInteger[] affine(FieldElement fe) {
		BigInteger zi = big(fe.z).modInverse(P);
		return new BigInteger[] { big(fe.x).multiply(zi).mod(P), big(fe.y).multiply(zi).mod(P) };
	}

	@Test
	void baseTablesHoldTheBasePointDoubled() throws Exception {
		GroupTables.ensureInitialized();
		GroupTables.ensureBaseTables();
		// Entry i is 2^i B; entries 0, 1 and 2 are checked.
		assertEquals(448, GroupTables.baseTables.length);
		assertArrayEquals(B, affine(GroupTables.baseTables[0]));
		BigInteger[] twoB = add(B, B);
		assertArrayEquals(twoB, affine(GroupTables.baseTables[1]));
		assertArrayEquals(add(twoB, twoB), affine(GroupTables.baseTables[2]));
	}

	@Test
	void combTableIsNormalisedAndOnTheCurve() throws Exception {
		GroupTables.ensureInitialized();
		GroupTables.ensureBasePoints();
		TablePoint[] table = GroupTables.basePoints;
		assertEquals(64, table.length);
		for (TablePoint tp : table) {
			// Each entry must satisfy x^2 + y^2 = 1 + d x^2 y^2 and have t = x*y.
			BigInteger x = big(tp.x), y = big(tp.y), x2 = x.pow(2), y2 = y.pow(2);
			assertEquals(x2.add(y2).mod(P), BigInteger.ONE.add(D.multiply(x2).multiply(y2)).mod(P));
			assertEquals(x.multiply(y).mod(P), big(tp.t));
		}
		// row 0, first Gray-code entry: B + 2^14 B + 2^28 B + 2^42 B
		BigInteger n = BigInteger.ONE.add(BigInteger.ONE.shiftLeft(14))
				.add(BigInteger.ONE.shiftLeft(28)).add(BigInteger.ONE.shiftLeft(42));
		BigInteger[] expected = times(n, B);
		assertEquals(expected[0], big(table[7].x));
		assertEquals(expected[1], big(table[7].y));

		// the recoded scalar is (2^448 - 1) mod q; its complement q - s sits beside it, odd one second
		BigInteger s = BigInteger.ONE.shiftLeft(448).subtract(BigInteger.ONE).mod(Q);
		// The first 14 words and the next 14 words are two 448-bit numbers that sum to Q; the
		// second is odd and one of them equals s.
		BigInteger first = words(GroupTables.combTable, 0, 14);
		BigInteger second = words(GroupTables.combTable, 14, 14);
		assertTrue(second.testBit(0));
		assertEquals(Q, first.add(second));
		assertTrue(first.equals(s) || second.equals(s));
	}
}
