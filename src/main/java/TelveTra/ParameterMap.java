package TelveTra;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A script item: a named, ordered set of attributes, each holding one or more values. Names may
 * carry a prefix ("rss:title"); "ph" arguments ask for names to be compared ignoring case.
 */
class ParameterMap
{
	/** The item's name ("_input", "toout", ...). */
	public String key;
	/**
	 * names and values are parallel: values.get(i) holds every value of names.get(i), and every
	 * change keeps their indexes aligned.
	 */
	private final Vector<String> names = new Vector<String>();
	private final Vector<Vector<String>> values = new Vector<Vector<String>>();
	private final Hashtable<String, String> namespaces = new Hashtable<String, String>();

	public ParameterMap()
	{
		this((String) null);
	}

	public ParameterMap(String key)
	{
		this.key = key;
	}

	/** An item holding the attributes of a row. */
	public ParameterMap(String key, TelveTra.Record row)
	{
		this(key);
		// Each column goes through add, so columns whose names differ only in case collect as
		// values of one attribute.
		for (int i = 0; i < row.getColumns().size(); i++)
			add(row.getColumns().get(i), row.getValue(i));
	}

	public void setName(String key)
	{
		this.key = key;
	}

	private int indexOf(String name, boolean ignoreCase)
	{
		for (int i = 0; i < names.size(); i++)
			if (ignoreCase ? names.get(i).equalsIgnoreCase(name) : names.get(i).equals(name))
				return i;
		return -1;
	}

	/** The values of an attribute, or null where it is not set. */
	public Vector getValues(String name, boolean ph)
	{
		// Exact case unless ph is set, while storing matches ignoring case, so 'Title' and 'title'
		// share one attribute.
		int i = indexOf(name, ph);
		// The item's own list is returned, so changes through it change the item.
		return i < 0 ? null : values.get(i);
	}

	/** The first value of an attribute, or null. */
	public String getString(String name, boolean ph)
	{
		Vector v = getValues(name, ph);
		// An attribute with an empty list reads as null, like one not set.
		return v == null || v.isEmpty() ? null : (String) v.get(0);
	}

	public String getValue(String name, boolean ph)
	{
		return getString(name, ph);
	}

	/**
	 * The value a parsed reference selects: "name#n" the n-th value (from 1), "name#" the count of
	 * values, else the first value; null where the attribute or the value is not there.
	 */
	public String getValue(ColumnRef ref, boolean ph)
	{
		if (ref == null)
			return null;
		Vector v = getValues(ref.name, ph);
		if (!ref.isIndexed)
			return v == null || v.isEmpty() ? null : (String) v.get(0);
		// Index -1 stands for 'name#', the count: an absent attribute counts 0.
		if (ref.index == -1)
			return String.valueOf(v == null ? 0 : v.size());
		// Indexes count from 1: 'name#2' reads v.get(1).
		return v == null || ref.index > v.size() ? null : (String) v.get(ref.index - 1);
	}

	/** The first value of an attribute, names compared ignoring case. */
	public String get(String name)
	{
		return getString(name, true);
	}

	public String getAttribute(String name)
	{
		return get(name);
	}

	/** Sets an attribute to one value, replacing what it held; the name must not be empty. */
	public void put(String name, String value) throws ProcessingException
	{
		// Only put checks the name; putInfo and add store whatever they get.
		if (name == null || name.trim().length() == 0)
			throw new ProcessingException("rsb:item", "An attribute of item '" + key + "' must have a name.");
		store(name, value);
	}

	private void store(String name, String value)
	{
		int i = indexOf(name, true);
		// A fresh one-value list, so a list handed out earlier by getValues keeps its values.
		Vector<String> v = new Vector<String>();
		v.add(value);
		if (i < 0)
		{
			names.add(name);
			values.add(v);
		}
		else
			values.set(i, v);
	}

	public void setAttribute(String name, String value) throws ProcessingException
	{
		put(name, value);
	}

	public void putInfo(String name, String value)
	{
		store(name, value);
	}

	/** Adds one more value to an attribute. */
	public void add(String name, String value)
	{
		int i = indexOf(name, true);
		if (i < 0)
			store(name, value);
		else
			values.get(i).add(value);
	}

	/** Sets an attribute only where it is not set yet. */
	public void putDefault(String name, String value)
	{
		if (indexOf(name, true) < 0)
			store(name, value);
	}

	/** Copies every attribute of another item, replacing those of the same name. */
	public void putAll(ParameterMap other)
	{
		// Copying from itself would change nothing, so it returns at once.
		if (other == null || other == this)
			return;
		for (int i = 0; i < other.names.size(); i++)
		{
			int at = indexOf(other.names.get(i), true);
			// Each list is copied, so the two items share no values afterwards.
			Vector<String> v = new Vector<String>(other.values.get(i));
			if (at < 0)
			{
				names.add(other.names.get(i));
				values.add(v);
			}
			else
				values.set(at, v);
		}
		namespaces.putAll(other.namespaces);
	}

	public void addItem(ParameterMap other)
	{
		putAll(other);
	}

	public void remove(String name)
	{
		int i = indexOf(name, true);
		if (i >= 0)
		{
			names.remove(i);
			values.remove(i);
		}
	}

	public void clear()
	{
		// Declared namespaces stay; only the attributes go.
		names.clear();
		values.clear();
	}

	public int size()
	{
		return names.size();
	}

	/** The attribute names with the given prefix ("rss" for "rss:title"); null gives every name. */
	public Vector getNames(String prefix, boolean ph)
	{
		Vector<String> result = new Vector<String>();
		for (int i = 0; i < names.size(); i++)
			if (prefix == null || prefixMatches(names.get(i), prefix, ph))
				result.add(names.get(i));
		return result;
	}

	/**
	 * A name without a colon has the empty prefix; '*' matches any prefix, the empty one included.
	 */
	private static boolean prefixMatches(String name, String prefix, boolean ph)
	{
		int colon = name.indexOf(':');
		String p = colon < 0 ? "" : name.substring(0, colon);
		return prefix.equals("*") || (ph ? p.equalsIgnoreCase(prefix) : p.equals(prefix));
	}

	/** Declares the namespace URI a prefix stands for in this item. */
	public void declareNamespace(String prefix, String uri)
	{
		if (prefix != null && uri != null)
			namespaces.put(prefix, uri);
	}

	public String getNamespace(String prefix)
	{
		return prefix == null ? null : namespaces.get(prefix);
	}

	/** Removes the attributes of a prefix; "*" removes every attribute. */
	public void clearPrefix(String prefix) throws ProcessingException
	{
		if (prefix == null)
			throw new ProcessingException("rsb:item", "No prefix given to clear.");
		// Goes from the end so removals do not shift the indexes still to visit. Prefixes compare
		// with case here.
		for (int i = names.size() - 1; i >= 0; i--)
			if (prefixMatches(names.get(i), prefix, false))
			{
				names.remove(i);
				values.remove(i);
			}
	}

	/**
	 * A new item with the attributes a reference selects: "*" every attribute, "p:*" those of
	 * prefix p, "*:n" name n under any prefix, else the one named attribute.
	 */
	public ParameterMap select(String ref, boolean ph)
	{
		ParameterMap result = new ParameterMap(key);
		int colon = ref.indexOf(':');
		String prefix = colon < 0 ? null : ref.substring(0, colon);
		String local = colon < 0 ? ref : ref.substring(colon + 1);
		for (int i = 0; i < names.size(); i++)
		{
			String n = names.get(i);
			int c = n.indexOf(':');
			String nLocal = c < 0 ? n : n.substring(c + 1);
			// A reference without a prefix matches only names without one, unless it is '*':
			// 'title' skips 'rss:title', '*:title' takes both.
			boolean prefixOk = prefix == null ? (local.equals("*") || c < 0) : prefixMatches(n, prefix, ph);
			boolean localOk = local.equals("*") || (ph ? nLocal.equalsIgnoreCase(local) : nLocal.equals(local));
			if (prefixOk && localOk)
			{
				result.names.add(n);
				result.values.add(new Vector<String>(values.get(i)));
			}
		}
		result.namespaces.putAll(namespaces);
		return result;
	}

	/** The key under which the feed items of a reference on this item are kept. */
	public String getFeedKey(String columnRef)
	{
		// Both parts are lowercased: item 'Out' with reference 'Rows' gives 'out.rows'.
		return (key == null ? "" : key.toLowerCase()) + "." + (columnRef == null ? "" : columnRef.toLowerCase());
	}

	/** The attribute names in order. */
	public Enumeration keys()
	{
		// The names in insertion order.
		return names.elements();
	}

	/** A row of this item: each name with its first value. */
	public TelveTra.Record toRecord()
	{
		TelveTra.Record row = new TelveTra.Record();
		for (int i = 0; i < names.size(); i++)
			row.set(names.get(i), values.get(i).isEmpty() ? null : values.get(i).get(0));
		return row;
	}
}
