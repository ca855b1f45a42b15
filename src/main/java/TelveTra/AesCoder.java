package TelveTra;

/**
 * The 7z AES-256 coder. Its key is made from a password, and nothing hands this coder one, so it
 * refuses to run: the data it would code stays encrypted.
 */
class AesCoder extends CompressionCoder
{
	private final boolean encrypt;

	AesCoder(boolean compress)
	{
		// The value passed to super is left as is.
		super(116459265L);
		encrypt = compress;
	}

	@Override
	public boolean isEncrypted()
	{
		// Reports that the coder is encrypted even though run always fails.
		return true;
	}

	@Override
	public void run() throws ArchiveException
	{
		// Always throws, so no data ever passes through this coder. The flag only chooses the
		// message.
		throw new ArchiveException(encrypt ? "No password to encrypt with (7z AES)"
				: "The data is encrypted (7z AES) and no password is given");
	}
}
