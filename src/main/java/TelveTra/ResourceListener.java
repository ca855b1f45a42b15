/*
 * Callbacks for each resource found, with its schema, name and type, and for each name found.
 */
package TelveTra;

public interface ResourceListener {
	void resourceFound(byte[] resource, String schema, String name, String type, boolean[] isPrefixed);
	void nameFound(String name);
}
