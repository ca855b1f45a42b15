/*
 * Mutable holder of one handler, a byte payload and four text fields, with empty defaults for the
 * payload and strings.
 */
package TelveTra;

class ConfigRecord {
	public CertificateStore handler = null;
	public byte[] data = DefaultData.EMPTY_BYTES;
	public String label = "";
	public String tag = "";
	public String hint = "";
	public String note = "";
}
