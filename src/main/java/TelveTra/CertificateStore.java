package TelveTra;

import java.security.cert.Certificate;

/**
 * One certificate taken from a certificate store: the store is opened by type (see
 * KeyStoreCertificateStore and BaseCertificateStore), the certificate is found by its subject
 * ("*" for the first) or, where an alias is given, by the alias of its entry.
 */
public class CertificateStore
{
	/**
	 * Never null: the no-certificate constructor keeps this empty info.
	 */
	private PublicKeyInfo info = new PublicKeyInfo();

	/** No certificate. */
	public CertificateStore()
	{
	}

	/** The certificate of this encoding (PEM or DER). */
	public CertificateStore(byte[] encoded)
	{
		// Store type 7 with subject "*": the first certificate in the given bytes.
		this(7, encoded, "", "*");
	}

	public CertificateStore(int storeType, String store, String storePassword, String subject)
	{
		this(storeType, CryptoUtil.toBytes(store), storePassword, subject, "");
	}

	public CertificateStore(int storeType, String store, String storePassword, String subject, String alias)
	{
		this(storeType, CryptoUtil.toBytes(store), storePassword, subject, alias);
	}

	public CertificateStore(int storeType, byte[] store, String storePassword, String subject)
	{
		this(storeType, store, storePassword, subject, "");
	}

	public CertificateStore(int storeType, byte[] store, String storePassword, String subject, String alias)
	{
		CertificateSource source = new KeyStoreCertificateStore();
		try
		{
			// A null store is opened as an empty one.
			source.open(storeType, store == null ? SecurityConfig.EMPTY_BYTES : store, storePassword);
			// A non-empty alias wins, and the subject is then not used.
			if (alias != null && !alias.isEmpty())
			{
				Certificate[] chain = source.getCertificateChain(alias);
				if (chain == null || chain.length == 0)
				{
					throw new ArchiveException(272, "Cannot find the certificate of alias \"" + alias + "\".");
				}
				// The first certificate of the chain is the entry's own; its encoding is looked up
				// with an empty subject.
				info = source.getInfoBySubject("", chain[0].getEncoded());
			}
			else
			{
				info = source.getInfoBySubject(subject, SecurityConfig.EMPTY_BYTES);
			}
		}
		catch (java.security.cert.CertificateEncodingException e)
		{
			throw new ArchiveException(272, "Cannot read the certificate of alias \"" + alias + "\".");
		}
		finally
		{
			// The source is disposed whether the lookup returned or threw.
			source.dispose(true);
		}
		// Null info or an empty encoding both count as not found; this check comes after the
		// source is disposed.
		if (info == null || info.getEncoded().length == 0)
		{
			throw new ArchiveException(272, "Cannot find specified certificate.");
		}
	}

	/** The encoding of the certificate; empty without one. */
	public byte[] getEncoded()
	{
		return info.getEncoded();
	}

	public String getSubject()
	{
		return info.getSubject();
	}

	public String getIssuer()
	{
		return info.getIssuer();
	}

	public String getIssuerName()
	{
		return getIssuer();
	}

	/** The serial number in hex. */
	public String getSerialNumber()
	{
		return info.getSerialNumber();
	}

	/** The SHA-1 thumbprint in hex. */
	public String getThumbprint()
	{
		return info.getSha1Thumbprint();
	}
}
