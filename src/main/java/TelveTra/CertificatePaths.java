package TelveTra;

import java.util.UUID;

/**
 * Names for certificate content.
 */
final class CertificatePaths
{
	/**
	 * Not to be created; the class holds static helpers only.
	 */
	private CertificatePaths()
	{
	}

	/** A new name that no other call returns. */
	static String generateName()
	{
		return UUID.randomUUID().toString();
	}
}
