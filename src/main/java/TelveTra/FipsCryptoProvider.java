package TelveTra;

/**
 * The FIPS provider: the platform services come from the BCFIPS security provider, which
 * DefaultData checks is installed and in approved-only mode before choosing this one.
 */
class FipsCryptoProvider extends DefaultCryptoProvider {

	@Override
	protected String securityProvider() {
		// The name the platform services are requested from.
		return "BCFIPS";
	}

	@Override
	public String getName() {
		return "FIPS Crypto Provider";
	}
}
