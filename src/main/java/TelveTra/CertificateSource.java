package TelveTra;

/**
 * A store of certificates that a CertificateStore opens and searches.
 */
interface CertificateSource
{
	void open(int storeType, byte[] store, String storePassword);

	/**
	 * CertificateStore passes either a subject with an empty array, or an empty subject with a
	 * certificate's encoding.
	 */
	PublicKeyInfo getInfoBySubject(String subject, byte[] fingerprint);

	java.security.cert.Certificate[] getCertificateChain(String alias);

	void dispose(boolean closing);
}
