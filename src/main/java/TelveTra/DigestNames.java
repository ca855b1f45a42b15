package TelveTra;

import java.util.Map;

/** The names of digest algorithms. */
public final class DigestNames {
	/**
	 * Keys match exactly, so callers must pass upper-case names without dashes.
	 */
	private static final Map<String, String> ALIASES = Map.of("SHA", "SHA1", "SHA160", "SHA1", "SHA2", "SHA256", "RIPEMD", "RIPEMD160");

	private DigestNames() {
	}

	/**
	 * The one name of a digest given as an upper-case name without dashes: "SHA" is SHA1, "SHA2"
	 * SHA256; other names stay as they are.
	 */
	public static String canonical(String name) {
		// A null name throws NullPointerException, since Map.of maps reject null lookups.
		String alias = ALIASES.get(name);
		return alias == null ? name : alias;
	}
}
