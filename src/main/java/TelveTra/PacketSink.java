/*
 * Declares write callbacks for integers, text, record names, flag arrays and raw byte blocks; no
 * logic lives here, so the encoding is left to each implementation.
 */
package TelveTra;

public interface PacketSink {

	void writeIntText(int code, String text);

	void writeRecordName(int recid, String name);

	void writeRecordNewName(int recid, String newname);

	void writeTextFlags(final String cdata, final boolean[] values);

	void writeTextFields(final String cdata, final String type, String count, final String sw,
			final String h, final boolean maxstr);

	void writeBytesFlags(final byte[] values, String str, String hash_mode, String hash,
			boolean[] multi_hash);

	void writeText(final String name);

	public void writeBlock(int rc, long l, int type, byte[] b);

}
