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
			HashtableUtil.a(entries, entry.h(), entry);

			if (HashtableUtil.b(entries) > maxSize)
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
			CacheEntry entry = (CacheEntry)HashtableUtil.a(entries, key);

			if ((null != entry) && !entry.i())
			{
				HashtableUtil.a(entries, key, null);
				entry = null;
			}

			return entry;
		}
	}

	private void evictEntries()
	{
		CacheEntry oldestEntry = null;
		ValueSource enumerator = HashtableUtil.a(entries);
		Vector expired = new Vector();

		while (enumerator.isReady())
		{
			String key = (String)enumerator.getValue();
			CacheEntry entry = (CacheEntry)HashtableUtil.a(entries, key);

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
			HashtableUtil.a(entries, oldestEntry.h(), null);
		}

		for (int i = 0; i < expired.size(); i++)
		{
			HashtableUtil.a(entries, (String)expired.get(i), null);
		}
	}
}
