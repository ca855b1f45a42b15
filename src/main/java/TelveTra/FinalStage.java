package TelveTra;

/**
 * A certificate's SubjectPublicKeyInfo SEQUENCE, kept as its content octets.
 */
class FinalStage extends BaseCodec
{
	public FinalStage()
	{
		// 48 is 0x30, the DER tag of a SEQUENCE.
		super(48);
	}
}
