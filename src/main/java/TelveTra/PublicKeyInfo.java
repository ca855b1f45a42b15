/*
 * Holds what was reported about one certificate as mutable fields that a caller fills through
 * setters. Only the encoded bytes, the SHA-1 thumbprint, the issuer, the serial number and the
 * subject can be read back. Each String field starts as "" and keySize starts at 0, so an
 * attribute that was never set reads as empty rather than null.
 */
package TelveTra;

import java.util.Vector;

/**
 * What a certificate store reports of one certificate.
 */
class PublicKeyInfo
{
	private byte[] encoded = SecurityConfig.EMPTY_BYTES;
	private String md5Thumbprint = "";
	private String sha1Thumbprint = "";
	private String sha256Thumbprint = "";
	private String notBefore = "";
	private String notAfter = "";
	private Vector extensions = new Vector();
	private String issuer = "";
	private String issuerRfc2253 = "";
	private String alias = "";
	private String publicKeyAlgorithm = "";
	private int keySize;
	private String serialNumber = "";
	private String signatureAlgorithm = "";
	private String subject = "";
	private String subjectRfc2253 = "";
	private String version = "";

	public byte[] getEncoded()
	{
		return encoded;
	}

	public void setEncoded(byte[] encoded)
	{
		// A null argument is replaced by SecurityConfig.EMPTY_BYTES, the field's initial value,
		// rather than stored, so a null argument leaves the same bytes as an object never given
		// any.
		this.encoded = encoded == null ? SecurityConfig.EMPTY_BYTES : encoded;
	}

	public void setMd5Thumbprint(String value)
	{
		// Unlike setEncoded, the String setters store null as given, so a getter such as getIssuer
		// can return null after being set to null.
		md5Thumbprint = value;
	}

	public String getSha1Thumbprint()
	{
		return sha1Thumbprint;
	}

	public void setSha1Thumbprint(String value)
	{
		sha1Thumbprint = value;
	}

	public void setSha256Thumbprint(String value)
	{
		sha256Thumbprint = value;
	}

	public void setNotBefore(String value)
	{
		notBefore = value;
	}

	public void setNotAfter(String value)
	{
		notAfter = value;
	}

	public void setExtensions(Vector value)
	{
		// Keeps the caller's Vector itself, so later changes the caller makes to it show here too.
		extensions = value;
	}

	public String getIssuer()
	{
		return issuer;
	}

	public void setIssuer(String value)
	{
		issuer = value;
	}

	public void setIssuerRfc2253(String value)
	{
		issuerRfc2253 = value;
	}

	public void setAlias(String value)
	{
		alias = value;
	}

	public void setPublicKeyAlgorithm(String value)
	{
		publicKeyAlgorithm = value;
	}

	public void setKeySize(int value)
	{
		keySize = value;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String value)
	{
		serialNumber = value;
	}

	public void setSignatureAlgorithm(String value)
	{
		signatureAlgorithm = value;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String value)
	{
		subject = value;
	}

	public void setSubjectRfc2253(String value)
	{
		subjectRfc2253 = value;
	}

	public void setVersion(String value)
	{
		version = value;
	}
}
