package TelveTra;

/**
 * Constants shared by the security classes of the bundled library.
 */
final class SecurityConfig
{
	/**
	 * Zero length, so one shared instance has no content to change.
	 */
	static final byte[] EMPTY_BYTES = new byte[0];

	private SecurityConfig()
	{
	}
}
