/*
 * Loads certificates, and at most one private key, from a file or an in-memory buffer into a list,
 * then answers lookups against that list. open must run first: it clears the list, parses the data
 * as PEM text, DER or a PKCS#7 bundle, and records the store type only once parsing succeeds. A
 * lookup by subject, fingerprint or issuer and serial returns a PublicKeyInfo through describe,
 * which also makes the found certificate the current one. getPublicKeyPem and getPublicKey read
 * that shared current certificate.
 */
package TelveTra;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A certificate store read from certificate files: PEM or DER certificates with an optional
 * PKCS#8 private key (store types 6 file and 7 blob) and PKCS#7 certificate bundles (11 file and 12
 * blob). Subclasses handle the keystore types and hand every other type here.
 */
class BaseCertificateStore
{
	/**
	 * Shared empty array, so byte fields and failed encodings are never null.
	 */
	static final byte[] EMPTY_BYTES = new byte[0];

	static final char[] EMPTY_CHARS = new char[0];

	/**
	 * Stays -1 until an open succeeds; a failed open keeps the earlier value even though the list
	 * is emptied.
	 */
	protected int storeType = -1;

	protected String storePassword = "";

	/** The fingerprint of the last search by subject. */
	protected byte[] certificateData = EMPTY_BYTES;

	/** The security provider by name; empty for the JDK's default. */
	protected String provider = "";

	/** The subject name of the last search. */
	protected String subjectName = "";

	/**
	 * Kept in the order the data lists them; the chain, the visitor and getChainStores all rely on
	 * that order.
	 */
	private final List<X509Certificate> certificates = new ArrayList<>();

	/**
	 * When the text has several PRIVATE KEY blocks, each one replaces the last, so only the final
	 * key is kept.
	 */
	private PrivateKey privateKey;

	private X509Certificate certificate;

	/**
	 * dispose(false) changes nothing.
	 */
	public void dispose(boolean closing)
	{
		if (closing)
		{
			clear();
			storePassword = "";
			certificateData = EMPTY_BYTES;
		}
	}

	public void setCertificate(X509Certificate value)
	{
		certificate = value;
	}

	public X509Certificate getCertificate()
	{
		return certificate;
	}

	public int getCertificateCount()
	{
		return certificates.size();
	}

	public void open(int storeType, byte[] buffer, String storePassword)
	{
		// Clearing first means a failed open leaves an empty store rather than the previous
		// contents.
		clear();
		try
		{
			byte[] data = buffer;
			if (storeType == 6 || storeType == 11)
			{
				// For types 6 and 11 the buffer holds a file name, and the whole file is read; for
				// 7 and 12 the buffer is the data itself.
				data = Files.readAllBytes(Paths.get(CryptoUtil.toFileName(buffer)));
			}
			if (storeType == 6 || storeType == 7)
			{
				readPem(data);
			}
			else if (storeType == 11 || storeType == 12)
			{
				for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)))
				{
					certificates.add((X509Certificate) cert);
				}
			}
			else
			{
				throw new ArchiveException(702, "Functionality not available: cannot open certificate store type \"" + storeType + "\" in Java.");
			}
		}
		catch (ArchiveException e)
		{
			// Rethrown unchanged, so the unsupported-type error keeps its own code instead of
			// being wrapped as 271.
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure, such as a missing file, bad encoding or a failed cast, is
			// reported as 271 with its description.
			throw new ArchiveException(271, "Cannot open certificate store: " + ArchiveException.describe(e));
		}
		this.storeType = storeType;
		this.storePassword = storePassword;
	}

	/** The certificates and the private key of PEM text, or the certificates of DER data. */
	private void readPem(byte[] data) throws Exception
	{
		if (!CryptoUtil.isPem(data))
		{
			// Data that is not PEM is parsed as DER; it yields no private key, and an empty result
			// is not rejected here.
			for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)))
			{
				certificates.add((X509Certificate) cert);
			}
			return;
		}
		// The backreference requires the END label to match the BEGIN label, DOTALL lets the body
		// span lines, and the lazy match keeps neighbouring blocks apart. Labels are compared
		// exactly, so a block labelled RSA PRIVATE KEY is skipped.
		Matcher block = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL).matcher(CryptoUtil.toText(data));
		while (block.find())
		{
			// The MIME decoder ignores the line breaks inside the base64 body.
			byte[] der = java.util.Base64.getMimeDecoder().decode(block.group(2).trim());
			if (block.group(1).equals("CERTIFICATE"))
			{
				certificates.add(CertificateUtils.parseCertificate(der));
			}
			else if (block.group(1).equals("PRIVATE KEY"))
			{
				privateKey = readPrivateKey(der);
			}
		}
		if (certificates.isEmpty() && privateKey == null)
		{
			throw new ArchiveException(271, "No certificate or private key found.");
		}
	}

	private static PrivateKey readPrivateKey(byte[] pkcs8) throws Exception
	{
		Exception last = null;
		// Each algorithm is tried in turn, and the first factory that accepts the PKCS#8 bytes
		// wins. A missing algorithm throws and is caught like a mismatch; if all five fail, the
		// last exception is thrown.
		for (String algorithm : new String[] {"RSA", "EC", "DSA", "Ed25519", "EdDSA"})
		{
			try
			{
				return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
			}
			catch (Exception e)
			{
				last = e;
			}
		}
		throw last;
	}

	/**
	 * The certificate found by subject name ("*" for the first, else a part of the name) or by
	 * the fingerprint (its encoding or a hash of it); it becomes the current certificate.
	 */
	public PublicKeyInfo getInfoBySubject(String subject, byte[] fingerprint)
	{
		// A null subject becomes empty, which matches no name, so only the fingerprint can match.
		// Lowercasing both sides makes the containment test ignore case.
		String wanted = subject == null ? "" : CertificateUtils.normalizeName(subject).toLowerCase();
		for (X509Certificate cert : certificates)
		{
			byte[] encoded = encodingOf(cert);
			// The first match in list order wins, so "*" returns the first certificate. A
			// fingerprint matches if it equals the whole encoding or if matchesHash accepts it.
			if (wanted.equals("*")
				|| (!wanted.isEmpty() && CertificateUtils.normalizeName(cert.getSubjectX500Principal().getName()).toLowerCase().contains(wanted))
				|| (!wanted.isEmpty() && CertificateUtils.normalizeName(cert.getSubjectDN().getName()).toLowerCase().contains(wanted))
				|| (fingerprint != null && fingerprint.length > 0 && (CryptoUtil.bytesEqual(encoded, fingerprint) || ByteStack.matchesHash(encoded, fingerprint))))
			{
				return describe(cert);
			}
		}
		// When nothing matches, the current certificate is left as it was.
		throw new ArchiveException(272, "Cannot find specified certificate.");
	}

	public PublicKeyInfo getInfoByIssuer(String issuer, String serial)
	{
		for (X509Certificate cert : certificates)
		{
			// The serial must be lowercase hex without leading zeros; a serial of 255 must be
			// passed as "ff".
			if (cert.getIssuerDN().toString().equals(issuer) && cert.getSerialNumber().toString(16).equals(serial))
			{
				return describe(cert);
			}
		}
		throw new ArchiveException(272, "Cannot find specified certificate.");
	}

	private PublicKeyInfo describe(X509Certificate cert)
	{
		certificate = cert;
		PublicKeyInfo info = new PublicKeyInfo();
		byte[] encoded = encodingOf(cert);
		info.setEncoded(encoded);
		info.setMd5Thumbprint(CertificateUtils.digest("MD5", encoded));
		info.setSha1Thumbprint(CertificateUtils.digest("SHA1", encoded));
		info.setSha256Thumbprint(CertificateUtils.digest("SHA256", encoded));
		info.setNotBefore(DateUtils.format(cert.getNotBefore(), "dd-MMM-yyyy HH:mm:ss"));
		info.setNotAfter(DateUtils.format(cert.getNotAfter(), "dd-MMM-yyyy HH:mm:ss"));
		info.setIssuer(cert.getIssuerDN().toString());
		info.setIssuerRfc2253(cert.getIssuerX500Principal().getName());
		info.setSubject(cert.getSubjectDN().getName());
		info.setSubjectRfc2253(cert.getSubjectX500Principal().getName());
		// Same hex form that getInfoByIssuer compares, so a returned serial can be used to look
		// the certificate up again.
		info.setSerialNumber(cert.getSerialNumber().toString(16));
		info.setSignatureAlgorithm(cert.getSigAlgName());
		info.setPublicKeyAlgorithm(cert.getPublicKey().getAlgorithm());
		info.setVersion(Integer.toString(cert.getVersion()));
		return info;
	}

	private static byte[] encodingOf(X509Certificate cert)
	{
		try
		{
			return cert.getEncoded();
		}
		catch (Exception e)
		{
			// An empty encoding never equals a non-empty fingerprint.
			return EMPTY_BYTES;
		}
	}

	public String getPublicKeyPem(String alias, byte[] others)
	{
		// The lookup throws 272 when nothing matches, so the certificate read on the next line is
		// the one just found.
		getInfoBySubject(alias, others);
		return CryptoUtil.toText(CryptoUtil.toPem(certificate.getPublicKey().getEncoded(), "PUBLIC KEY"));
	}

	/** The private key as PEM text; null without one. */
	public String getPrivateKeyPem(String alias)
	{
		PrivateKey key = getPrivateKey(alias);
		return key == null ? null : CryptoUtil.toText(CryptoUtil.toPem(key.getEncoded(), "PRIVATE KEY"));
	}

	/** A file store has no aliases: the name is returned while it names a certificate. */
	public String getAlias(String alias)
	{
		try
		{
			// Empty bytes mean only the name can match; "*" is returned as the alias whenever any
			// certificate is loaded.
			getInfoBySubject(alias, EMPTY_BYTES);
			return alias;
		}
		catch (ArchiveException e)
		{
			return null;
		}
	}

	public boolean isKeyEntry(String alias)
	{
		// The alias is ignored: the result depends only on whether the file held a key.
		return privateKey != null;
	}

	public PrivateKey getPrivateKey(String alias)
	{
		return privateKey;
	}

	public PublicKey getPublicKey(String subjectName, byte[] fingerprint)
	{
		// Both arguments are ignored; this falls back to the first certificate when none is
		// current.
		X509Certificate cert = certificate;
		if (cert == null && !certificates.isEmpty())
		{
			cert = certificates.get(0);
		}
		return cert == null ? null : cert.getPublicKey();
	}

	public void listCertificates(CertificateVisitor visitor) throws Exception
	{
		for (X509Certificate cert : certificates)
		{
			// The key flag is set only for the first certificate, compared by identity, and only
			// when a key was loaded.
			visitor.visit(cert.getSubjectDN().getName(), cert.getIssuerDN().toString(), cert.getSerialNumber().toString(16),
				CertificateUtils.digest("SHA1", encodingOf(cert)), privateKey != null && cert == certificates.get(0));
		}
	}

	/** The certificates of the file, in their order. */
	public Certificate[] getCertificateChain(String alias)
	{
		return certificates.toArray(new Certificate[0]);
	}

	/** A store for each certificate of the chain. */
	public CertificateStore[] getChainStores(String password)
	{
		List<CertificateStore> stores = new ArrayList<>();
		for (X509Certificate cert : certificates)
		{
			stores.add(new CertificateStore(encodingOf(cert)));
		}
		return stores.toArray(new CertificateStore[0]);
	}

	public void close()
	{
		clear();
	}

	private void clear()
	{
		// The store type and the password are not reset here; only dispose(true) clears the
		// password.
		certificates.clear();
		privateKey = null;
		certificate = null;
	}
}
