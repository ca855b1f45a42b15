/*
 * Maps a name, normalized by StringUtils2.normalize, to one NamedTable kept in a static table that
 * all instances share.
 */
package TelveTra;

import java.util.Hashtable;

/**
 * Caches NamedTable instances by normalized name.
 */
class SchemaCache {

	private static Hashtable<String, NamedTable> cache = new Hashtable<String, NamedTable>();
	
	protected String name;
	protected ConnectionContext context;
	
	public SchemaCache (String name, ConnectionContext context) {
		this.name = name;
		this.context = context;
	}

	protected NamedTable lookupCached() {
		String key = StringUtils2.normalize(name, true);

		NamedTable t;

		// The first lookup of a key creates and stores the table, and later lookups of that key
		// return the same object.
		if (cache.containsKey(key)) {
			t = cache.get(key);
		} else {
			t = new NamedTable(0, key);
			cache.put(key, t);	
		}

		return t;
	}

	
}
