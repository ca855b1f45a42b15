package TelveTra;

/** The S3-compatible stores whose requests need settings of their own (ConnectionSettings). */
enum ProviderType
{
	/**
	 * A store not listed here gets no settings of its own.
	 */
	ORACLE_CLOUD_STORAGE, WASABI
}
