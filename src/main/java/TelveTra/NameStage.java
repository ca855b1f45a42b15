package TelveTra;

/**
 * An X.509 Name: a SEQUENCE (tag 48) of RelativeDistinguishedName.
 */
class NameStage extends RdnSequenceWriter
{
	public NameStage()
	{
		// 48 is 0x30, the DER tag of a constructed SEQUENCE.
		tag = 48;
	}
}
