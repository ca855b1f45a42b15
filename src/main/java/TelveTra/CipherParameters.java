/*
 * Forwards security settings to its own SecurityParamTranslator and routes parameter translation
 * between that delegate and the base translator depending on the key. The four setters apply only
 * to the delegate. translateParam decides whether a key reaches the delegate, the base class, or
 * both.
 */
package TelveTra;

public class CipherParameters extends ParamTranslator {
	SecurityParamTranslator delegate = null;

	public CipherParameters(Object owner, Object context) {
		super(owner, context);
		delegate = new SecurityParamTranslator(owner, context);
	}

    public void setFlag(boolean f)
    {
        delegate.setFlag(f);
    }

    public void setAlgorithm(String algorithm) {
    	delegate.setAlgorithm(algorithm);
    }

    public void setProvider(String p)
    {
    	delegate.setProvider(p);
    }

    public void setPss(boolean u) {
    	delegate.setPss(u);
    }

    @Override
    protected String translateParam(OptionKey key) throws ArchiveException
    {
	    // For a non-query UseCryptoAPI or UseInternalSecurityAPI key, the delegate handles the key
	    // first with its result dropped, and then the base class handles it too, so both
	    // translators see the setting.
	    if (!key.isQuery()) {
			 if (key.matches("UseCryptoAPI") || key.matches("UseInternalSecurityAPI")) {
				 delegate.translateSecurityParam(key);
				 return super.translateParam(key);
			 }
	    }

		// Query keys and the remaining security keys are answered by the delegate alone; any other
		// key falls through to the base class.
		if (key.matches("UseCryptoAPI") || key.matches("UseInternalSecurityAPI") ||
			key.matches("UsePSS") || key.matches("UseOAEP") || key.matches("RequirePSS") || key.matches("RequireOAEP") || key.matches("OAEPRSAHashAlgorithm") || key.matches("OAEPMGF1HashAlgorithm") ||
			key.matches("OAEPParams")) {
			 return delegate.translateSecurityParam(key);
		}

		return super.translateParam(key);
	}
}
