package TelveTra;

/**
 * An implementation of an XML namespace.
 */
public class NamespaceDecl extends XmlObject {
	/**
	 * The prefix
	 */
	private String prefix;

	/**
	 * The uri
	 */
	private String uri;

	/**
	 * A flag indicates whether the namespace definition has been defined.
	 */
	private boolean defined;

	/**
	 * Creates an empty namespace declaration.
	 */
	public NamespaceDecl() {
		this("", "");
	}

	/**
	 * Creates a namespace declaration.
	 * 
	 * @param prefix
	 * @param uri
	 */
	public NamespaceDecl(String prefix, String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	/**
	 * Returns the prefix of the namespace.
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Returns the uri of the namespace.
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * Returns if the namespace is defined.
	 */
	public boolean isDefined() {
		return defined;
	}

	/**
	 * Sets the flag of whether the namespace definition has been defined.
	 */
	public void setDefined(boolean defined) {
		this.defined = defined;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// A plain string is compared against the prefix, so a declaration can be looked up by name
		// without building another NamespaceDecl.
		if (o instanceof String) {
			String other = (String) o;
			// Only a colon after the first character counts as qualified; a leading colon falls
			// through to the plain prefix compare.
			if (other.indexOf(":") > 0) {
				return ((uri + ":" + other)).equals((uri + ":" + prefix));
			} else {
				return other.equals(prefix);
			}
		}
		return super.equals(o);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Delegates to the superclass so hashing stays consistent with the non-string branch of
		// equals.
		return super.hashCode();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("xmlns");
		// When prefix is exactly "xmlns" the output is bare xmlns="uri"; otherwise it reads
		// xmlns:prefix="uri".
		if (!prefix.equals("xmlns")) {
			buffer.append(":" + prefix);
		}

		buffer.append("=\"" + uri + "\"");
		return buffer.toString();
	}

	/**
	 * @throws CloneNotSupportedException
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean matches(String s) {
		return CryptoUtil.matches(prefix, s);
	}
}
