/*
 * Walks the progression start, start + step, start + 2*step and so on up to limit, skipping terms
 * divisible by a prime from a precomputed table. Terms are sieved in windows of at most 32768.
 * When a window is used up, start moves past it and a new window is sieved, and null is returned
 * once start passes limit.
 */
package TelveTra;

import java.math.BigInteger;

public class SieveIterator {
	private BigInteger start;
	private BigInteger limit;
	private BigInteger step;
	private int position;
	private int[] smallPrimes = new int[3511];
	private boolean[] sieve;

	public SieveIterator(BigInteger i_Start, BigInteger i_Limit, BigInteger i_Step)
			throws ValidationException {
		this.start = i_Start;
		this.limit = i_Limit;
		this.step = i_Step;
		this.position = 0;
		this.computeSmallPrimes();
		this.initSieve();
	}

	void computeSmallPrimes() {
		int numPrimes = 1;
		int n = 0;
		int numTested = 0;
		this.smallPrimes[n++] = 1;

		for(int nextPrime = 3; nextPrime <= 32719; nextPrime += 2) {
			int primeNdx;
			for(primeNdx = 1; primeNdx < numPrimes; ++primeNdx) {
				if(nextPrime % this.smallPrimes[primeNdx] == 0) {
					break;
				}
			}

			if(primeNdx == numPrimes) {
				this.smallPrimes[n] = nextPrime;
				// trial division only uses the first 54 primes
				numPrimes = 54 < n ? 54 : n;
				++n;
			}
		}

	}

	public BigInteger next() throws ValidationException {
		int ndx;
		for(ndx = this.position; ndx < this.sieve.length && this.sieve[ndx]; ++ndx) {
			;
		}

		if(ndx == this.sieve.length) {
			this.start = this.start.add(this.step.multiply(BigInteger
					.valueOf((long) this.sieve.length)));
			if(this.start.compareTo(this.limit) > 0) {
				return null;
			}

			this.position = 0;
			this.initSieve();
			return this.next();
		} else {
			// position is left one past the returned term, so the next call resumes after it.
			this.position = ndx + 1;
			return this.start.add(this.step.multiply(BigInteger
					.valueOf((long) (this.position - 1))));
		}
	}

	void initSieve() throws ValidationException {
		if(this.step.equals(BigInteger.ZERO)) {
			throw new ValidationException("m_Step should not be ZERO.");
		} else {
			// Window length is the number of remaining terms, capped at 32768; for start 1, limit
			// 100 and step 2 it is 99 / 2 + 1 = 50.
			int stepsToLimit = this.limit.subtract(this.start).divide(this.step).add(BigInteger.ONE)
					.intValue();
			this.sieve = new boolean[stepsToLimit < 32768 ? stepsToLimit : 32768];

			for(int i = 0; i < 3511; ++i) {
				// BigInteger.modInverse throws ArithmeticException when step is a multiple of the
				// table prime.
				BigInteger currStep = this.step.modInverse(BigInteger.valueOf((long) this.smallPrimes[i]));
				this.markMultiples(this.sieve, this.smallPrimes[i], this.start, this.step,
						currStep.intValue());
			}

		}
	}

	void markMultiples(boolean[] sieve_, int nextPrime, BigInteger current, BigInteger step_,
			int currStep) {
		int modulo;
		int currentModulo;
		if(currStep > 0) {
			// Finds the first index j where start + j*step is divisible by p, as j = (-start) *
			// inverse mod p. For p = 3, start 10 and step 2: inverse 2, currentModulo 3 - 1 = 2,
			// modulo 2*2 % 3 = 1, and term 1 is 12. Both factors stay below 32720, so the product
			// fits in an int.
			currentModulo = nextPrime - current.mod(BigInteger.valueOf((long) nextPrime)).intValue();
			modulo = currentModulo * currStep % nextPrime;
			int k = (current.bitLength() + 31) / 32;
			// When start fits in one 32-bit word and the first hit is the prime itself, marking
			// starts one prime later so the prime stays unmarked.
			if(k <= 1
					&& current.add(step_.multiply(BigInteger.valueOf((long) modulo)))
							.intValue() == nextPrime) {
				modulo += nextPrime;
			}

			while(modulo < this.sieve.length) {
				sieve_[modulo] = true;
				modulo += nextPrime;
			}
		}

	}
}
