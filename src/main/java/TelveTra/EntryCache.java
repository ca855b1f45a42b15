/*
 * Holds CacheEntry objects keyed by their h() string, with every access guarded by one lock. A
 * lookup clears and hides an entry whose i() is false. An insert that pushes the size past maxSize
 * starts a sweep.
 */
package TelveTra;

import java.util.Hashtable;
import java.util.Vector;

public class EntryCache
{
	private Hashtable entries = new Hashtable();
	private Object lock = new Object();
	private int maxSize = 200;

	public void addEntry(CacheEntry entry)
	{
		synchronized (lock)
		{
			HashtableUtil.put(entries, entry.h(), entry);

			// The size is checked after the put, so the sweep starts once it goes past 200.
			if (HashtableUtil.size(entries) > maxSize)
			{
				evictEntries();
			}
		}
	}

	public CacheEntry getEntry(byte[] listenerGroup)
	{
		synchronized (lock)
		{
			String key = CacheEntry.a(listenerGroup);
			CacheEntry entry = (CacheEntry)HashtableUtil.get(entries, key);

			// An entry whose i() is false is nulled under its key and reported as absent.
			if ((null != entry) && !entry.i())
			{
				HashtableUtil.put(entries, key, null);
				entry = null;
			}

			return entry;
		}
	}

	/**
	 * Nulls one entry, picked by pairwise a() comparisons that start from null, plus every entry
	 * whose i() is false.
	 */
	private void evictEntries()
	{
		CacheEntry oldestEntry = null;
		ValueSource enumerator = HashtableUtil.keys(entries);
		Vector expired = new Vector();

		while (enumerator.isReady())
		{
			String key = (String)enumerator.getValue();
			CacheEntry entry = (CacheEntry)HashtableUtil.get(entries, key);

			if (null != entry)
			{
				if (!entry.i())
				{
					expired.add(key);
				}

				if (entry.a(oldestEntry))
				{
					oldestEntry = entry;
				}
			}
		}

		if (null != oldestEntry)
		{
			HashtableUtil.put(entries, oldestEntry.h(), null);
		}

		for (int i = 0; i < expired.size(); i++)
		{
			HashtableUtil.put(entries, (String)expired.get(i), null);
		}
	}
}
