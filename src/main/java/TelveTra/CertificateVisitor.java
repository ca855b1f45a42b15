package TelveTra;

/**
 * Receives each certificate of a store as it is listed.
 */
interface CertificateVisitor
{
	/**
	 * One call for each certificate, in the order the store lists them.
	 */
	void visit(String subject, String issuer, String serialNumber, String thumbprint, boolean hasPrivateKey);
}
