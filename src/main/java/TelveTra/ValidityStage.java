package TelveTra;

/**
 * A certificate's Validity SEQUENCE (notBefore, notAfter), kept as its content octets.
 */
class ValidityStage extends BaseCodec
{
	public ValidityStage()
	{
		// 48 is 0x30, the DER tag of a constructed SEQUENCE.
		super(48);
	}
}
