package TelveTra;

/**
 * One extension of a certificate: its object identifier, its encoded value and whether it is
 * critical.
 */
class CertificateExtension
{
	private final String oid;

	private final byte[] value;

	private final boolean critical;

	CertificateExtension(String oid, byte[] value, boolean critical)
	{
		this.oid = oid;
		// Copied, so later changes to the caller's array don't reach this extension; null is kept
		// as empty.
		this.value = value == null ? SecurityConfig.EMPTY_BYTES : value.clone();
		this.critical = critical;
	}
}
