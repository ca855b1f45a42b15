/*
 * Callback interface with one method per kind of parsed item; each receives that item's fields as
 * arguments, and implementers decide how to react.
 */
package TelveTra;

public interface ScriptParserListener {
	void onStatus(int target, boolean[] positive);
	void onCode(int operator);
	void onEntry(String name, int caseSensitive, int killTimeout, String queryString, boolean[] positive);
	void onNames(String[] selectFields, boolean[] freePeers);
	void onData(byte[] rawPkg, String ipaddr, long port, int pkgid);
}
