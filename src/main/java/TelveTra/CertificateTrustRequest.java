/*
 * Builds the XML fragments of a certificate trust request and of a trust response from a
 * certificate read out of a CertificateStore, which is opened from storeType, storeName, alias and
 * password. buildTrustRequest reloads the certificate bytes, issuer and serial from the store on
 * every call, then writes usages, respond-by date, response URL, issuer, serial and content ID.
 * buildTrustResponse opens the store only while issuer or serial is still empty, then writes the
 * status and any rejection reason plus the issuer and serial. With the compatibility flag the
 * issuer name is rewritten by normalizeDn, and serials from the store are turned from hex into
 * decimal text.
 */
package TelveTra;

import java.math.BigInteger;

/**
 * Simplifies the generation of certificate trust requests 
 * and confirmations.
 */
public class CertificateTrustRequest extends AbstractCertificate {

	// Note: If you add any new attributes.  Make sure that you add to
	// clone method
	private TextBuffer2 issuerName = new TextBuffer2();
	private TextBuffer2 serialNumber = new TextBuffer2();
	private byte[] certificateData = new byte[0];
	private TextBuffer2 contentId = new TextBuffer2();
	private TextBuffer2 respondByDate = new TextBuffer2();
	private TextBuffer2 responseUrl = new TextBuffer2();
	/**
	 * Bit flags read by buildCertUsages; the default 15 sets bits 1, 2, 4 and 8, so all four
	 * CertUsage elements are written.
	 */
	private int certUsage = 15;
	/**
	 * 0 writes an empty CertStatus, 1 writes Accepted and 2 writes Rejected; any other value
	 * writes no status element.
	 */
	private int certStatus = 0;
	private TextBuffer2 rejectionReason = new TextBuffer2();
	private int storeType = 0;
	private byte[] storeName = CryptoUtil.toBytes("MY");
	private String alias = "";
	private String password = "";

	public CertificateTrustRequest() {
		this(true);
	}

	public CertificateTrustRequest(boolean initializeDefaults) {
		if (initializeDefaults) {
			// The no-argument constructor passes true, so a default instance gets a generated
			// content ID ending in .p7b.
			contentId.setValue(CertificatePaths.generateName() + ".p7b");
		}
	}

	public byte[] getCertificateData() {
		return certificateData;
	}

	public String getContentId() {
		return contentId.getValue();
	}

	/**
	 * Builds a trust request.
	 *
	 * @param ensureJavaCompatibility If true, builds the trust request using attributes supported
	 *                                in the jdk.
	 * @return trust request xml.
	 * @throws ArchiveException Failed to initialize the certificate information.
	 */
	public String buildTrustRequest(boolean ensureJavaCompatibility) throws ArchiveException {

		// Must run before the XML is built, because it fills the issuerName and serialNumber that
		// the elements below read.
		initFromStore(ensureJavaCompatibility);

		StringBuffer buf = new StringBuffer();

		buf.append("  <TrustRequest>\r\n");
		buf.append(buildCertUsages());
		buf.append("    <RespondByDate>" + this.respondByDate.getValue() + "</RespondByDate>\r\n");
		buf.append("    <ResponseURL>" + escapeXml(this.responseUrl.getValue()) + "</ResponseURL>\r\n");
		buf.append("    <EndEntity>\r\n");
		buf.append("      <CertificateIdentifier>\r\n");
		buf.append("        <ds:X509IssuerName>" + escapeXml(this.issuerName.getValue()) + "</ds:X509IssuerName>\r\n");
		buf.append("        <ds:X509SerialNumber>" + this.serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
		buf.append("      </CertificateIdentifier>\r\n");
		buf.append("      <CertificateContentID>\r\n");
		// The content ID goes on its own indented line between the tags, not inline.
		buf.append("        " + this.contentId.getValue() + "\r\n");
		buf.append("      </CertificateContentID>\r\n");
		buf.append("    </EndEntity>\r\n");
		buf.append("  </TrustRequest>\r\n");

		return buf.toString();
	}

	public String buildTrustResponse(boolean ensureJavaCompatibility) throws ArchiveException {

		StringBuffer buf = new StringBuffer();

		// Issuer and serial values that are already set are kept, so a response can describe a
		// certificate without opening the store.
		initForResponse(ensureJavaCompatibility);

		buf.append("  <TrustResponse>\r\n");
		buf.append(buildCertStatus());
		buf.append("    <CertificateReference>\r\n");
		buf.append("      <ds:X509IssuerName>" + escapeXml(this.issuerName.getValue()) + "</ds:X509IssuerName>\r\n");
		buf.append("      <ds:X509SerialNumber>" + this.serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
		buf.append("    </CertificateReference>\r\n");
		buf.append("  </TrustResponse>\r\n");

		return buf.toString();
	}

	/**
	 * Builds one CertUsage element for each usage bit that is set.
	 */
	private String buildCertUsages() {
		StringBuffer result = new StringBuffer();

		if ((this.certUsage & 1) == 1) {
			result.append("    <CertUsage>tlsClient</CertUsage>\r\n");
		}
		if ((this.certUsage & 2) == 2) {
			result.append("    <CertUsage>tlsServer</CertUsage>\r\n");
		}
		if ((this.certUsage & 4) == 4) {
			result.append("    <CertUsage>keyEncipherment</CertUsage>\r\n");
		}
		if ((this.certUsage & 8) == 8) {
			result.append("    <CertUsage>digitalSignature</CertUsage>\r\n");
		}

		return result.toString();
	}

	/**
	 * Builds the CertStatus element and, for rejections, the reason.
	 */
	private String buildCertStatus() {

		StringBuffer result = new StringBuffer();

		if (this.certStatus == 0) {
			result.append("    <CertStatus></CertStatus>\r\n");
		}
		if (certStatus == 1) {
			result.append("    <CertStatus>Accepted</CertStatus>\r\n");
		}
		if (this.certStatus == 2) {
			result.append("    <CertStatus>Rejected</CertStatus>\r\n");
			if (this.rejectionReason.length() > 0) {
				result.append("    <ReasonForRejection>" + escapeXml(this.rejectionReason.getValue()) + "</ReasonForRejection>\r\n");
			}
		}
		return result.toString();

	}

	/**
	 * Only &, < and > are replaced, and null comes back unchanged; for example a<b becomes a&lt;b.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return s;
		}
		StringBuffer r = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				r.append("&amp;");
			} else if (c == '<') {
				r.append("&lt;");
			} else if (c == '>') {
				r.append("&gt;");
			} else {
				r.append(c);
			}
		}
		return r.toString();
	}

	private void initFromStore(boolean ensureJavaCompatibility) throws ArchiveException {

		try {
			// Every call opens the store again and overwrites certificateData, issuerName and
			// serialNumber.
			CertificateStore store = new CertificateStore(this.storeType, this.storeName, this.alias, this.password);

			this.certificateData = store.getEncoded();
			this.issuerName.setValue(ensureJavaCompatibility ? normalizeDn(store.getIssuerName()) : store.getIssuerName());
			this.serialNumber.setValue(hexToDecimal(store.getSerialNumber()));
		} catch (Exception e) {
			// Any exception from the store or from hexToDecimal is rethrown as ArchiveException
			// code 508 with the cause described.
			throw new ArchiveException(508, "Failed to initialize certificate information: " + ArchiveException.describe(e));
		}

		// A content ID that is already set, such as the constructor's .p7b default, is kept; only
		// an empty one is replaced.
		if (this.contentId.length() == 0) {
			contentId.setValue(CertificatePaths.generateName());
		}

	}

	private void initForResponse(boolean ensureJavaCompatibility) throws ArchiveException {

		try {
			CertificateStore store = null;

			// One store is opened lazily and shared by both lookups, so at most one is created per
			// call.
			if (this.issuerName.length() == 0) {
				store = new CertificateStore(this.storeType, this.storeName, this.alias, this.password);
				this.issuerName.setValue(ensureJavaCompatibility ? normalizeDn(store.getIssuerName()) : store.getIssuerName());
			}
			if (this.serialNumber.length() == 0) {
				if (store == null) {
					store = new CertificateStore(this.storeType, this.storeName, this.alias, this.password);
				}
				this.serialNumber.setValue(hexToDecimal(store.getSerialNumber()));
			}

		} catch (Exception e) {
			throw new ArchiveException(508, "Failed to initialize certificate information: " + ArchiveException.describe(e));
		}

		if (this.contentId.length() == 0) {
			contentId.setValue(CertificatePaths.generateName());
		}

	}

	private String normalizeDn(String dn) {
		String[] parts = CryptoUtil.split(dn, ",", true, false);
		StringBuffer result = new StringBuffer();
		String[] keyValue;

		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				result.append(",");
			}
			keyValue = CryptoUtil.split(parts[i], "=", true, false);

			// A part that does not split into exactly a key and a value adds no pair.
			if (keyValue.length == 2) {
				// Keys are matched after trimming and upper-casing, but unmatched keys are
				// appended as written; for example CN=Test,S=North,T=Lead becomes
				// CN=Test,ST=North,TITLE=Lead.
				String key = keyValue[0].trim().toUpperCase();

				if (key.equals("E")) {
					result.append("EMAIL");
				} else if (key.equals("S")) {
					result.append("ST");
				} else if (key.equals("T")) {
					result.append("TITLE");
				} else {
					result.append(keyValue[0]);
				}
				result.append("=");
				result.append(keyValue[1]);
			}
		}

		return result.toString();
	}
	
	/**
	 * Converts a hex string to decimal string.
	 *
	 * @param hex hex string to convert.
	 * @return result decimal string.
	 * @throws ArchiveException Failed to convert hex string.
	 */
	public static String hexToDecimal(String hex) throws ArchiveException {

		try {
			// Fewer than 16 hex digits always fit in a long, so FF is returned directly as 255.
			if (hex.length() < 16) {
				long result = CryptoUtil.parseHexLong(hex);
				return "" + result;
			} else {
				// Longer strings are padded to an even length so they split into whole byte pairs;
				// 17 digits gain a leading 0.
				if (hex.length() % 2 != 0) {
					hex = "0" + hex;
				}
				ByteStack stack = new ByteStack();
				long val;
				String temp;
				byte[] b = new byte[1];

				// Pairs are taken from the right end and pushed, so the least significant byte is
				// pushed first.
				while (hex.length() > 0) {
					temp = hex.substring(hex.length() - 2);
					hex = hex.substring(0, hex.length() - 2);

					val = CryptoUtil.parseHex(temp);
					b[0] = (byte) val;
					stack.push(b);
				}

				// The extra zero byte at index 0 keeps BigInteger from reading a set top bit as a
				// minus sign; the loop below reverses the push order so the leftmost pair lands in
				// result[1], and sixteen digits of 0 ending in FF give 255.
				byte[] result = new byte[stack.size() + 1];

				result[0] = 0;

				for (int i = 1; i < result.length; i++) {
					result[i] = stack.get(stack.size() - i);
				}

				return new BigInteger(result).toString();
			}
		} catch (Exception e) {
			throw new ArchiveException(508, "Failed to convert hex string to decimal string (hex=" + hex + ").");
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			// The new instance gets a freshly generated content ID, which the copy of contentId
			// below then replaces.
			CertificateTrustRequest result = new CertificateTrustRequest();

			// Values are moved through setValue into the new instance's own TextBuffer2 objects
			// rather than sharing this object's buffers.
			result.issuerName.setValue(this.issuerName.getValue());
			result.serialNumber.setValue(this.serialNumber.getValue());
			result.contentId.setValue(this.contentId.getValue());
			result.respondByDate.setValue(this.respondByDate.getValue());
			result.responseUrl.setValue(this.responseUrl.getValue());
			result.rejectionReason.setValue(this.rejectionReason.getValue());
			result.certUsage = this.certUsage;
			result.certStatus = this.certStatus;
			result.storeType = this.storeType;
			result.storeName = CryptoUtil.copy(this.storeName);
			result.alias = this.alias;
			result.password = this.password;

			return result;

		} catch (Exception e) {
			// If building the copy throws, the superclass clone is returned instead.
			return super.clone();
		}
	}

}
