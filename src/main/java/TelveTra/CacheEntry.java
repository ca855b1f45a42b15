package TelveTra;

/**
 * A cached entry under its id, valid for a lifetime from when it was made. The cache keys it by
 * the hex text of its id (a(byte[]), h()); i() tells whether it is still valid and a(other)
 * whether it is older than another entry (or there is none).
 */
class CacheEntry
{
	private final byte[] id;
	private final long created = System.currentTimeMillis();
	private final long lifetime;

	public CacheEntry(byte[] id, long lifetimeMillis)
	{
		this.id = CryptoUtil.copy(id);
		this.lifetime = lifetimeMillis;
	}

	/** The cache key of an id. */
	public static String a(byte[] id)
	{
		// Two lower-case hex digits per byte: {0x0A, 0xFF} gives "0aff".
		StringBuilder key = new StringBuilder(id.length * 2);
		for (byte b : id)
			key.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return key.toString();
	}

	/** This entry's cache key. */
	public String h()
	{
		return a(id);
	}

	/** Whether the entry is still within its lifetime. */
	public boolean i()
	{
		// Wall-clock time; a lifetime of 0 or less is invalid from the start.
		return System.currentTimeMillis() - created < lifetime;
	}

	/** Whether this entry is older than the other, or there is no other. */
	public boolean a(CacheEntry other)
	{
		// Equal creation times do not count as older.
		return other == null || created < other.created;
	}
}
