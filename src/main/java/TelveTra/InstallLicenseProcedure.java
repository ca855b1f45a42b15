package TelveTra;

/**
 * coreInstallLicense (SYS_ACTIVATELICENSE, SYS_INSTALLTRIALLICENSE): licences are not installed
 * by this driver. Every call is refused; no key is made and no file is written.
 */
class InstallLicenseProcedure implements Operation
{
	@Override
	public void execute(InputConfig config) throws ProcessingException
	{
		// Thrown for every input, before anything is read from config.
		throw new ProcessingException("rsb:license", "Installing a licence is not supported by this driver; nothing was installed.");
	}
}
