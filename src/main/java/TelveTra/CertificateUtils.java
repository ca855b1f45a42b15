package TelveTra;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Certificate helpers over the JDK's security providers.
 */
final class CertificateUtils
{
	private CertificateUtils()
	{
	}

	/** The certificate in PEM or DER form. */
	static X509Certificate parseCertificate(byte[] data)
	{
		try
		{
			// Any failure here, including a certificate that is not X.509, is reported as code
			// 271.
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
		}
		catch (Exception e)
		{
			throw new ArchiveException(271, "Cannot parse certificate: " + ArchiveException.describe(e));
		}
	}

	/**
	 * An empty keystore for a store type: PKCS#12 for PFX files and blobs (2, 3), JKS for JKS files
	 * and blobs (4, 5); from the named provider unless the name is empty.
	 */
	static KeyStore createKeyStore(int storeType, String provider) throws GeneralSecurityException
	{
		String type;
		switch (storeType)
		{
			case 2:
			case 3:
				type = "PKCS12";
				break;
			case 4:
			case 5:
				type = "JKS";
				break;
			default:
				// Any other store type has no keystore and fails with code 702.
				throw new ArchiveException(702, "Functionality not available: no keystore for certificate store type \"" + storeType + "\" in Java.");
		}
		// A null or empty provider name takes the default provider.
		return provider == null || provider.isEmpty() ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
	}

	/**
	 * A distinguished name in one form for comparing: its parts without the blanks around commas
	 * and equal signs.
	 */
	static String normalizeName(String name)
	{
		if (name == null)
		{
			return "";
		}
		List<String> parts = new ArrayList<>();
		StringBuilder part = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// A backslash copies the next character as is, so an escaped comma, semicolon or quote
			// neither splits the name nor starts quoting.
			if (c == '\\' && i + 1 < name.length())
			{
				part.append(c).append(name.charAt(++i));
				continue;
			}
			if (c == '"')
			{
				quoted = !quoted;
			}
			// Commas and semicolons split parts only outside quotes; both come out as ','.
			if ((c == ',' || c == ';') && !quoted)
			{
				parts.add(part.toString());
				part.setLength(0);
				continue;
			}
			part.append(c);
		}
		parts.add(part.toString());
		StringBuilder result = new StringBuilder();
		for (String p : parts)
		{
			// Blank parts are dropped, so " CN = a , O=b;" gives "CN=a,O=b".
			if (p.trim().isEmpty())
			{
				continue;
			}
			if (result.length() > 0)
			{
				result.append(',');
			}
			int eq = p.indexOf('=');
			// Only the blanks around the first '=' and at the ends are removed; blanks inside a
			// value stay.
			result.append(eq < 0 ? p.trim() : p.substring(0, eq).trim() + "=" + p.substring(eq + 1).trim());
		}
		return result.toString();
	}

	/** The hex digest of the data; the algorithm may be named without its hyphen (SHA1, SHA256). */
	static String digest(String algorithm, byte[] data)
	{
		// "sha256" becomes "SHA-256"; a name with its hyphen, or any other name, passes unchanged.
		String name = algorithm.toUpperCase().matches("SHA\\d+") ? "SHA-" + algorithm.substring(3) : algorithm;
		try
		{
			return CryptoUtil.encodeHex(MessageDigest.getInstance(name).digest(data));
		}
		catch (GeneralSecurityException e)
		{
			// An unknown algorithm becomes an ArchiveException.
			throw new ArchiveException(ArchiveException.describe(e));
		}
	}
}
