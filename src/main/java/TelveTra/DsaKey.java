/*
 * Collects DSA domain parameters and key values as BigIntegers, then buildKeys turns them into JCA
 * PublicKey and PrivateKey objects through a KeyFactory for the named provider. The fields must be
 * filled before buildKeys is called; the validation and factory failures inside it surface as
 * ArchiveException code 280.
 */
package TelveTra;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

class DsaKey extends KeyBase
{
	public BigInteger privateKeyX = null;
	public BigInteger prime = null;
	public BigInteger subprime = null;
	public BigInteger generator = null;
	public BigInteger publicKeyY = null;

	public DsaKey()
	{
		this.keyType = 2;
	}

	public void buildKeys(String provider)
	{
		if ((this.prime == null) || (this.subprime == null) || (this.generator == null))
		{
			throw new ArchiveException(280, "DSA key data is missing one or more parameters.");
		}
		if ((this.publicKeyY == null) && (this.privateKeyX == null))
		{
			throw new ArchiveException(280, "DSA key data contained no public or private values.");
		}
		if (this.publicKeyY == null)
		{
			// Only the private value was supplied, so the public value is derived as y = g^x mod
			// p; from here on a public key is always built.
			this.publicKeyY = generator.modPow(this.privateKeyX, this.prime);
		}
		try
		{
			KeyFactory factory = createKeyFactory("DSA", provider);
			if (this.publicKeyY != null)
			{
				this.publicKey = factory.generatePublic(new DSAPublicKeySpec(this.publicKeyY, this.prime, this.subprime, this.generator));
			}
			if (this.privateKeyX != null)
			{
				this.privateKey = factory.generatePrivate(new DSAPrivateKeySpec(this.privateKeyX, this.prime, this.subprime, this.generator));
			}
		}
		catch (Exception e)
		{
			// Any exception from the factory or the key specs is reported with the same code 280
			// and a fixed message.
			throw new ArchiveException(280, "Could not validate DSA key data.");
		}
	}

	@Override
	public int getKeySize()
	{
		// Key size is the bit length of the prime p, so a 2048-bit prime gives 2048; before the
		// prime is set it is 0.
		return this.prime != null ? this.prime.bitLength() : 0;
	}
}
