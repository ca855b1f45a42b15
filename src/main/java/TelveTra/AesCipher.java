/*
 * Implements the AES block cipher with table lookups on 32-bit big-endian words. A static
 * initializer builds the S-boxes, round constants and combined round tables once, when the class
 * loads. expandKey turns a 16-, 24- or 32-byte key into an encryption schedule in its first array
 * and a reversed decryption schedule in its second, and returns the round count. encryptBlock
 * takes the first schedule and decryptBlock the second, each with that count, and both transform
 * the first 16 bytes of the data array in place.
 */
package TelveTra;

public class AesCipher extends CipherBase
{
	/**
	 * Forward S-box; sbox and invSbox are inverse permutations of 0..255.
	 */
	private static int[] sbox = new int[256];
	/**
	 * Each enc entry packs SubBytes and the MixColumns coefficients for one byte: with s =
	 * sbox[i], enc0[i] holds 2·s, s, s, 3·s from the top byte down, and enc1..enc3 are that word
	 * rotated right by 8, 16 and 24 bits for the other row positions.
	 */
	private static int[] enc0 = new int[256];
	private static int[] enc1 = new int[256];
	private static int[] enc2 = new int[256];
	private static int[] enc3 = new int[256];
	private static int[] invSbox = new int[256];
	/**
	 * Same packing for decryption: invSbox followed by the InvMixColumns coefficients 0xe, 0x9,
	 * 0xd, 0xb from the top byte down.
	 */
	private static int[] dec0 = new int[256];
	private static int[] dec1 = new int[256];
	private static int[] dec2 = new int[256];
	private static int[] dec3 = new int[256];
	/**
	 * Round constants kept in the top byte: 1, 2, 4, up to 0x80, then 0x1b and 0x36 once xtime
	 * starts reducing.
	 */
	private static int[] rcon = new int[10];
	/**
	 * Because dec already applies invSbox, dec[sbox[i]] leaves only InvMixColumns on byte i;
	 * expandKey uses these tables to convert the inner round keys to decryption form.
	 */
	private static int[] keyDec0 = new int[256];
	private static int[] keyDec1 = new int[256];
	private static int[] keyDec2 = new int[256];
	private static int[] keyDec3 = new int[256];
	
	static
	{
		int[] exp = new int[256];
		int[] log = new int[256];
		
		// j ^ xtime(j) is j·3 in GF(2^8), so j runs through the powers of 3. The cycle has length
		// 255, so the last pass sets log[1] to 255, and mul therefore reduces exponent sums mod
		// 255.
		for (int i = 0, j = 1; i < 256; i++)
		{
			exp[i] = j;
			log[j] = i;
			j = j ^ xtime(j);
		}
		
		for (int i = 0, j = 1; i < 10; i++)
		{
			rcon[i] = j << 24;
			j = xtime(j);
		}
		
		// Zero has no inverse, so its entry is set directly to the affine constant.
		sbox[0] = 0x63;
		invSbox[0x63] = 0x00;
		
		// S-box: multiplicative inverse followed by the affine transform
		for (int i = 1; i < 256; i++)
		{
			int s, x;
			// Inverse of i as 3^(255 - log i); for i = 1, log[1] is 255 and exp[0] is 1.
			x = exp[255 - log[i]];
			// Java evaluates operands left to right, so each assignment rotates x one more bit
			// left before the next term; s is x XOR its rotations by 1 to 4 bits XOR 0x63.
			s = x ^
				(x = (x << 1 | x >>> 7) & 0xff) ^
				(x = (x << 1 | x >>> 7) & 0xff) ^
				(x = (x << 1 | x >>> 7) & 0xff) ^
				((x << 1 | x >>> 7) & 0xff) ^ 0x63;
			sbox[i] = s;
			invSbox[s] = i;
		}
		
		for (int i = 0; i < 256; i++)
		{
			int a, b;
			a = sbox[i];
			b = xtime(a);
			enc0[i] = (b) ^ (a) ^ (a << 8) ^ (a << 16) ^ (b << 24);
			enc1[i] = rot(enc0[i]);
			enc2[i] = rot(enc1[i]);
			enc3[i] = rot(enc2[i]);
			
			a = invSbox[i];
			dec0[i] = mul(0xb, a, exp, log) ^ mul(0xd, a, exp, log) << 8 ^
					  mul(0x9, a, exp, log) << 16 ^ mul(0xe, a, exp, log) << 24;
			dec1[i] = rot(dec0[i]);
			dec2[i] = rot(dec1[i]);
			dec3[i] = rot(dec2[i]);
		}
		
		for (int i = 0; i < 256; i++)
		{
			keyDec0[i] = dec0[sbox[i]];
			keyDec1[i] = dec1[sbox[i]];
			keyDec2[i] = dec2[sbox[i]];
			keyDec3[i] = dec3[sbox[i]];
		}
	}

	/**
	 * Rotates right by 8 bits; for example, 0x11223344 becomes 0x44112233.
	 */
	private static int rot(int x)
	{
		return x << 24 | x >>> 8;
	}
	
	/**
	 * Doubles a byte in GF(2^8): shift left, drop bit 8, and XOR 0x1b if the top bit was set; for
	 * example, 0x80 gives 0x1b.
	 */
	private static int xtime(int x)
	{
		return (x << 1 & 0xff) ^ ((x & 0x80) != 0 ? 0x1b : 0);
	}

	/**
	 * log[0] is never assigned, so zero operands are handled before the lookup.
	 */
	private static int mul(int a, int b, int[] exp, int[] log)
	{
		return a == 0 || b == 0 ? 0 : exp[(log[a] + log[b]) % 255];
	}
	
	/**
	 * Reads four bytes at i as a big-endian int; the masks drop the sign extension of negative
	 * bytes.
	 */
	private static int readInt(byte[] a, int i)
	{
		return (a[i] << 24 & 0xff000000) |
			   (a[i + 1] << 16 & 0xff0000) |
			   (a[i + 2] << 8 & 0xff00) |
			   (a[i + 3] & 0xff);
	}
	
	/**
	 * keySize is in bytes. inXS must hold 44, 54 or 64 words, since the 192- and 256-bit loops
	 * write whole blocks. outWS receives 4·(nr + 1) words.
	 */
	static int expandKey(byte[] key, int keyOffset, int keySize, int[] inXS, int[] outWS)
	{
		int x = 0, y = 0, z = 0;
		int ks = keySize * 8;
		int nr = 10;
		
		switch (ks)
		{
		case 128: nr = 10; break;
		case 192: nr = 12; break;
		case 256: nr = 14; break;
		default: break;
		}
		
		for (int i = 0; i < (ks >>> 5); i++)
		{
			inXS[i] = readInt(key, keyOffset + i * 4);
		}
		
		switch (ks)
		{
		case 128:
			{
				// Each pass derives one 4-word round key. Its first word XORs rcon with the
				// previous word, rotated left one byte and substituted; the other words chain
				// XORs. Ten passes fill words 4..43 and leave y at 40.
				for (int i = 0; i < 10; i++, y += 4)
				{
					x = inXS[y] ^
					    rcon[i] ^
					    sbox[inXS[y + 3] >>> 16 & 0xff] << 24 ^
					    sbox[inXS[y + 3] >>> 8 & 0xff] << 16 ^
					    sbox[inXS[y + 3] & 0xff] << 8 ^
					    sbox[inXS[y + 3] >>> 24 & 0xff];
					inXS[y + 4] = x;
					x = inXS[y + 1] ^ inXS[y + 4];
					inXS[y + 5] = x;
					x = inXS[y + 2] ^ inXS[y + 5];
					inXS[y + 6] = x;
					x = inXS[y + 3] ^ inXS[y + 6];
					inXS[y + 7] = x;
				}
				
				break;
			}
			
		case 192:
			{
				// Eight passes of six words fill words 6..53, leaving y at 48.
				for (int i = 0; i < 8; i++, y += 6)
				{
					x = inXS[y] ^
							rcon[i] ^
							sbox[inXS[y + 5] >>> 16 & 0xff] << 24 ^
							sbox[inXS[y + 5] >>> 8 & 0xff] << 16 ^
							sbox[inXS[y + 5] & 0xff] << 8 ^
							sbox[inXS[y + 5] >>> 24 & 0xff];
					inXS[y + 6] = x;
					x = inXS[y + 1] ^ inXS[y + 6];
					inXS[y + 7] = x;
					x = inXS[y + 2] ^ inXS[y + 7];
					inXS[y + 8] = x;
					x = inXS[y + 3] ^ inXS[y + 8];
					inXS[y + 9] = x;
					x = inXS[y + 4] ^ inXS[y + 9];
					inXS[y + 10] = x;
					x = inXS[y + 5] ^ inXS[y + 10];
					inXS[y + 11] = x;
				}
				
				break;
			}
			
		case 256:
			{
				// Seven passes fill words 8..63, leaving y at 56; the fifth word of each block
				// takes SubWord with neither rotation nor rcon.
				for (int i = 0; i < 7; i++, y += 8)
				{
					x = inXS[y] ^
					   	rcon[i] ^
					   	sbox[inXS[y + 7] >>> 16 & 0xff] << 24 ^
					   	sbox[inXS[y + 7] >>> 8 & 0xff] << 16 ^
					   	sbox[inXS[y + 7] & 0xff] << 8 ^
					   	sbox[inXS[y + 7] >>> 24 & 0xff];
					inXS[y + 8] = x;
					x = inXS[y + 1] ^ inXS[y + 8];
					inXS[y + 9] = x;
					x = inXS[y + 2] ^ inXS[y + 9];
					inXS[y + 10] = x;
					x = inXS[y + 3] ^ inXS[y + 10];
					inXS[y + 11] = x;
					x = inXS[y + 4] ^
						sbox[inXS[y + 11] >>> 24 & 0xff] << 24 ^
						sbox[inXS[y + 11] >>> 16 & 0xff] << 16 ^
						sbox[inXS[y + 11] >>> 8 & 0xff] << 8 ^
						sbox[inXS[y + 11] & 0xff];
					inXS[y + 12] = x;
					x = inXS[y + 5] ^ inXS[y + 12];
					inXS[y + 13] = x;
					x = inXS[y + 6] ^ inXS[y + 13];
					inXS[y + 14] = x;
					x = inXS[y + 7] ^ inXS[y + 14];
					inXS[y + 15] = x;
				}
				
				break;
			}
			
		default:
			break;
		}

		// Decryption schedule: round keys in reverse order, inner rounds passed through InvMixColumns
		outWS[z++] = inXS[y++];
		outWS[z++] = inXS[y++];
		outWS[z++] = inXS[y++];
		outWS[z++] = inXS[y++];
		
		for (int i = 1; i < nr; i++)
		{
			// After four reads, y points one key ahead, so stepping back 8 reaches the previous
			// round key; with 128 bits, y goes from 44 to 36 for round key 9.
			y -= 8;
			outWS[z++] =
				 keyDec0[inXS[y] >>> 24 & 0xff] ^
				 keyDec1[inXS[y] >>> 16 & 0xff] ^
				 keyDec2[inXS[y] >>> 8 & 0xff] ^
				 keyDec3[inXS[y++] & 0xff];
			outWS[z++] =
				 keyDec0[inXS[y] >>> 24 & 0xff] ^
				 keyDec1[inXS[y] >>> 16 & 0xff] ^
				 keyDec2[inXS[y] >>> 8 & 0xff] ^
				 keyDec3[inXS[y++] & 0xff];
			outWS[z++] =
				 keyDec0[inXS[y] >>> 24 & 0xff] ^
				 keyDec1[inXS[y] >>> 16 & 0xff] ^
				 keyDec2[inXS[y] >>> 8 & 0xff] ^
				 keyDec3[inXS[y++] & 0xff];
			outWS[z++] =
				 keyDec0[inXS[y] >>> 24 & 0xff] ^
				 keyDec1[inXS[y] >>> 16 & 0xff] ^
				 keyDec2[inXS[y] >>> 8 & 0xff] ^
				 keyDec3[inXS[y++] & 0xff];
		}
		
		// Round key 0 closes the schedule untransformed, because the last decryption round has no
		// InvMixColumns.
		y -= 8;
		outWS[z++] = inXS[y++];
		outWS[z++] = inXS[y++];
		outWS[z++] = inXS[y++];
		outWS[z++] = inXS[y++];
		
		return nr;
	}

	/**
	 * workingSet must be the encryption schedule and keyRounds the nr from expandKey.
	 */
	static void encryptBlock(byte[] data, int[] workingSet, int keyRounds)
	{
		int[] bufferA = new int[4];
		int[] bufferB = new int[4];
		int wsi = 0, x = 0, y = 0;
		
		for (int i = 0; i < 4; i++)
		{
			bufferA[i] = workingSet[wsi++] ^
						((data[y++] << 24 & 0xff000000) |
						(data[y++] << 16 & 0xff0000) |
						(data[y++] << 8 & 0xff00) |
						(data[y++] & 0xff));
		}

		// Runs keyRounds - 1 full rounds. bufferB[c] takes row r from column (c + r) mod 4, which
		// is ShiftRows, and the enc tables supply SubBytes and MixColumns.
		for (int i = 1; i < keyRounds; i++)
		{
			bufferB[0] =
					workingSet[wsi++] ^
					enc0[bufferA[0] >>> 24 & 0xff] ^
					enc1[bufferA[1] >>> 16 & 0xff] ^
					enc2[bufferA[2] >>> 8 & 0xff] ^
					enc3[bufferA[3] & 0xff];
			bufferB[1] =
					workingSet[wsi++] ^
					enc0[bufferA[1] >>> 24 & 0xff] ^
					enc1[bufferA[2] >>> 16 & 0xff] ^
					enc2[bufferA[3] >>> 8 & 0xff] ^
					enc3[bufferA[0] & 0xff];
			bufferB[2] =
					workingSet[wsi++] ^
					enc0[bufferA[2] >>> 24 & 0xff] ^
					enc1[bufferA[3] >>> 16 & 0xff] ^
					enc2[bufferA[0] >>> 8 & 0xff] ^
					enc3[bufferA[1] & 0xff];
			bufferB[3] =
					workingSet[wsi++] ^
					enc0[bufferA[3] >>> 24 & 0xff] ^
					enc1[bufferA[0] >>> 16 & 0xff] ^
					enc2[bufferA[1] >>> 8 & 0xff] ^
					enc3[bufferA[2] & 0xff];
			{
				// The swap keeps the newest state in bufferA for the next round.
				int[] t = bufferB;
				bufferB = bufferA;
				bufferA = t;
			}
		}
		
		// The final round applies only the S-box, with no MixColumns, before the last key.
		bufferB[0] =
				workingSet[wsi++] ^
				(sbox[bufferA[0]  >>> 24 & 0xff] << 24) ^
				(sbox[bufferA[1]  >>> 16 & 0xff] << 16) ^
				(sbox[bufferA[2]  >>>  8 & 0xff] << 8) ^
				(sbox[bufferA[3]  & 0xff]);
		bufferB[1] =
				workingSet[wsi++] ^
				(sbox[bufferA[1]  >>> 24 & 0xff] << 24) ^
				(sbox[bufferA[2]  >>> 16 & 0xff] << 16) ^
				(sbox[bufferA[3]  >>>  8 & 0xff] << 8) ^
				(sbox[bufferA[0]  & 0xff]);
		bufferB[2] =
				workingSet[wsi++] ^
				(sbox[bufferA[2]  >>> 24 & 0xff] << 24) ^
				(sbox[bufferA[3]  >>> 16 & 0xff] << 16) ^
				(sbox[bufferA[0]  >>>  8 & 0xff] << 8) ^
				(sbox[bufferA[1]  & 0xff]);
		bufferB[3] =
				workingSet[wsi++] ^
				(sbox[bufferA[3]  >>> 24 & 0xff] << 24) ^
				(sbox[bufferA[0]  >>> 16 & 0xff] << 16) ^
				(sbox[bufferA[1]  >>>  8 & 0xff] << 8) ^
				(sbox[bufferA[2]  & 0xff]);
		y = 0;
		
		for (int i = 0; i < 4; i++)
		{
			data[y++] = (byte)(bufferB[i] >>> 24 & 0xff);
			data[y++] = (byte)(bufferB[i] >>> 16 & 0xff);
			data[y++] = (byte)(bufferB[i] >>>  8 & 0xff);
			data[y++] = (byte)(bufferB[i] & 0xff);
		}
	}

	/**
	 * Needs expandKey's second array, whose inner keys were passed through InvMixColumns to match
	 * the dec tables.
	 */
	static void decryptBlock(byte[] data, int[] workingSet, int keyRounds)
	{
		int[] bufferA = new int[4];
		int[] bufferB = new int[4];
		int wsi = 0, x = 0, y = 0;
		
		for (int i = 0; i < 4; i++)
		{
			bufferA[i] =
					workingSet[wsi++] ^
						((data[y++] << 24 & 0xff000000) |
						(data[y++] << 16 & 0xff0000) |
						(data[y++] << 8 & 0xff00) |
						(data[y++] & 0xff));
		}

		// Row r now comes from column (c - r) mod 4, the inverse shift.
		for (int i = 1; i < keyRounds; i++)
		{
			bufferB[0] = workingSet[wsi++] ^
					dec0[bufferA[0] >>> 24 & 0xff] ^
					dec1[bufferA[3] >>> 16 & 0xff] ^
					dec2[bufferA[2] >>> 8 & 0xff] ^
					dec3[bufferA[1] & 0xff];
			bufferB[1] = workingSet[wsi++] ^
					dec0[bufferA[1] >>> 24 & 0xff] ^
					dec1[bufferA[0] >>> 16 & 0xff] ^
					dec2[bufferA[3] >>> 8 & 0xff] ^
					dec3[bufferA[2] & 0xff];
			bufferB[2] = workingSet[wsi++] ^
					dec0[bufferA[2] >>> 24 & 0xff] ^
					dec1[bufferA[1] >>> 16 & 0xff] ^
					dec2[bufferA[0] >>> 8 & 0xff] ^
					dec3[bufferA[3] & 0xff];
			bufferB[3] = workingSet[wsi++] ^
					dec0[bufferA[3] >>> 24 & 0xff] ^
					dec1[bufferA[2] >>> 16 & 0xff] ^
					dec2[bufferA[1] >>> 8 & 0xff] ^
					dec3[bufferA[0] & 0xff];
			{
				int[] t = bufferB;
				bufferB = bufferA;
				bufferA = t;
			}
		}
		
		// The final round applies invSbox only, then adds round key 0.
		bufferB[0] =
				workingSet[wsi++] ^
				(invSbox[bufferA[0]  >>> 24 & 0xff] << 24) ^
				(invSbox[bufferA[3]  >>> 16 & 0xff] << 16) ^
				(invSbox[bufferA[2]  >>>  8 & 0xff] << 8) ^
				(invSbox[bufferA[1]  & 0xff]);
		bufferB[1] =
				workingSet[wsi++] ^
				(invSbox[bufferA[1]  >>> 24 & 0xff] << 24) ^
				(invSbox[bufferA[0]  >>> 16 & 0xff] << 16) ^
				(invSbox[bufferA[3]  >>>  8 & 0xff] << 8) ^
				(invSbox[bufferA[2]  & 0xff]);
		bufferB[2] =
				workingSet[wsi++] ^
				(invSbox[bufferA[2]  >>> 24 & 0xff] << 24) ^
				(invSbox[bufferA[1]  >>> 16 & 0xff] << 16) ^
				(invSbox[bufferA[0]  >>>  8 & 0xff] << 8) ^
				(invSbox[bufferA[3]  & 0xff]);
		bufferB[3] =
				workingSet[wsi++] ^
				(invSbox[bufferA[3]  >>> 24 & 0xff] << 24) ^
				(invSbox[bufferA[2]  >>> 16 & 0xff] << 16) ^
				(invSbox[bufferA[1]  >>>  8 & 0xff] << 8) ^
				(invSbox[bufferA[0]  & 0xff]);
		y = 0;
		
		for (int i = 0; i < 4; i++)
		{
			data[y++] = (byte)(bufferB[i] >>> 24 & 0xff);
			data[y++] = (byte)(bufferB[i] >>> 16 & 0xff);
			data[y++] = (byte)(bufferB[i] >>>  8 & 0xff);
			data[y++] = (byte)(bufferB[i] & 0xff);
		}
	}
}
