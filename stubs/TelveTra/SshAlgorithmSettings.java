// Stand-in for the algorithm settings of the SSH session engine (SshSession): it keeps the algorithm lists it is given.
package TelveTra;

class SshAlgorithmSettings extends BasePair {
	public SshAlgorithmSettings(Object callback, Object owner) {
		super(callback, owner);
	}

	public void setCompressionAlgorithms(String value) { set("CompressionAlgorithms", value); }
	public void setEncryptionAlgorithms(String value) { set("EncryptionAlgorithms", value); }
	public void setMacAlgorithms(String value) { set("MacAlgorithms", value); }
}
