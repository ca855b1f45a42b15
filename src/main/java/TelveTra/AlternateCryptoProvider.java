package TelveTra;

/**
 * The alternate provider: the platform services come from the Bouncy Castle security provider
 * ("BC") where it is installed.
 */
class AlternateCryptoProvider extends DefaultCryptoProvider {

	@Override
	protected String securityProvider() {
		// The provider is chosen by its registered name "BC".
		return "BC";
	}

	@Override
	public String getName() {
		return "Bouncy Castle Crypto Provider";
	}
}
