/*
 * Declares a wider set of write calls than PacketSink, adding record ids, renames, text pairs,
 * keys and codes, but it does not extend PacketSink and lacks its writeText(String).
 */
package TelveTra;

public interface PacketWriter {

	void writeIntText(int hashcode, String first_name);

	void writeTextIntText(final String cdata, final int type, final String s);

	void writeRecordName(int recid, String name);

	void writeRecordId(int recid);

	void writeRecordNewName(int recid, String newname);

	void writeTextPair(final String cdata, final String name);

	void writeRecordRename(final int recid, final String oldname, final String newname);

	void writeTextFlags(final String cdata, final boolean[] values);

	void writeTextFields(final String cdata, final String type, String count, final String sw,
			final String h, final boolean maxstr);

	void writeBytesFlags(final byte[] values, String str, String hash_mode, String hash,
			boolean[] multi_hash);

	void writeKey(String key);

	void writeCode(final int first_code);

	void writeTextValueName(final String str, final int first_value, String stemmer_name);

	/**
	 * Its signature matches PacketSink.writeBlock, so a class implementing both interfaces
	 * satisfies the two with one method.
	 */
	public void writeBlock(int rc, long l, int type, byte[] b);

}
