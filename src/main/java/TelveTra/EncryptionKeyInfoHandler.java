/*
 * Collects key-agreement details from an element tree rooted at EncryptedKey into keyInfo. Method
 * a raises a flag for each named element and b lowers it, so a must run for each opening tag and b
 * for each closing tag. A value is stored only when every flag on a fixed ancestor path is raised.
 * For example, NamedCurve counts only under EncryptedKey, KeyInfo, AgreementMethod,
 * OriginatorKeyInfo, KeyValue and ECKeyValue. Only localName is compared, so namespaces and
 * prefixes are ignored.
 */
package TelveTra;

class EncryptionKeyInfoHandler extends XmlElementHandler
{
	public EncryptionKeyInfo keyInfo = new EncryptionKeyInfo();

	/**
	 * These are booleans, not depth counters: the first closing tag of a name clears its flag even
	 * when same-named elements are nested.
	 */
	private boolean inEncryptedKey = false;
	private boolean inEncryptionMethod = false;
	private boolean inKeyInfo = false;
	private boolean inAgreementMethod = false;
	private boolean inKeyDerivationMethod = false;
	private boolean inConcatKdfParams = false;
	private boolean inOriginatorKeyInfo = false;
	private boolean inKeyValue = false;
	private boolean inEcKeyValue = false;
	private boolean inRecipientKeyInfo = false;
	private boolean inX509Data = false;
	private boolean inX509IssuerSerial = false;

	public EncryptionKeyInfoHandler(Object context, Object logContext)
	{
		super(context, logContext);
	}

	/**
	 * Lowers the flag of the named element. PublicKey, X509IssuerName and X509SerialNumber have no
	 * flag; for these it stores W() into keyInfo when their full ancestor path is open.
	 */
	@Override
    public void b(String namespaceUri, String localName, String qName, boolean hasAttrs)
	{
		if (localName.equals("EncryptedKey"))
		{
			inEncryptedKey = false;
		}
		else if (localName.equals("EncryptionMethod"))
		{
			inEncryptionMethod = false;
		}
		else if (localName.equals("KeyInfo"))
		{
			inKeyInfo = false;
		}
		else if (localName.equals("AgreementMethod"))
		{
			inAgreementMethod = false;
		}
		else if (localName.equals("KeyDerivationMethod"))
		{
			inKeyDerivationMethod = false;
		}
		else if (localName.equals("ConcatKDFParams"))
		{
			inConcatKdfParams = false;
		}
		else if (localName.equals("OriginatorKeyInfo"))
		{
			inOriginatorKeyInfo = false;
		}
		else if (localName.equals("KeyValue"))
		{
			inKeyValue = false;
		}
		else if (localName.equals("ECKeyValue"))
		{
			inEcKeyValue = false;
		}
		else if (localName.equals("PublicKey"))
		{
			// Only a PublicKey under the originator's EC key value is kept, and a later match
			// overwrites an earlier one.
			if (inEncryptedKey && inKeyInfo && inAgreementMethod && inOriginatorKeyInfo && inKeyValue && inEcKeyValue)
			{
				keyInfo.j = W();
			}
		}
		else if (localName.equals("RecipientKeyInfo"))
		{
			inRecipientKeyInfo = false;
		}
		else if (localName.equals("X509Data"))
		{
			inX509Data = false;
		}
		else if (localName.equals("X509IssuerSerial"))
		{
			inX509IssuerSerial = false;
		}
		else if (localName.equals("X509IssuerName"))
		{
			// Issuer name and serial number are taken from the recipient's certificate path, not
			// from the originator's.
			if (inEncryptedKey && inKeyInfo && inAgreementMethod && inRecipientKeyInfo && inX509Data && inX509IssuerSerial)
			{
				keyInfo.k = W();
			}
		}
		else if (localName.equals("X509SerialNumber"))
		{
			if (inEncryptedKey && inKeyInfo && inAgreementMethod && inRecipientKeyInfo && inX509Data && inX509IssuerSerial)
			{
				keyInfo.l = W();
			}
		}
	}

	/**
	 * Raises the named element's flag. For EncryptionMethod, AgreementMethod, KeyDerivationMethod,
	 * DigestMethod and NamedCurve, it also stores M(...) into keyInfo when the required ancestors
	 * are open.
	 */
	@Override
    public void a(String namespaceUri, String localName, String qName, boolean hasAttrs)
	{
		if (localName.equals("EncryptedKey"))
		{
			inEncryptedKey = true;
		}
		else if (localName.equals("EncryptionMethod"))
		{
			inEncryptionMethod = true;
			// EncryptionMethod needs only an enclosing EncryptedKey, so one nested deeper inside
			// it also matches.
			if (inEncryptedKey)
			{
				keyInfo.b = M("Algorithm");
			}
		}
		else if (localName.equals("KeyInfo"))
		{
			inKeyInfo = true;
		}
		else if (localName.equals("AgreementMethod"))
		{
			inAgreementMethod = true;
			if (inEncryptedKey && inKeyInfo)
			{
				keyInfo.f = M("Algorithm");
			}
		}
		else if (localName.equals("KeyDerivationMethod"))
		{
			inKeyDerivationMethod = true;
			if (inEncryptedKey && inKeyInfo && inAgreementMethod)
			{
				keyInfo.g = M("Algorithm");
			}
		}
		else if (localName.equals("ConcatKDFParams"))
		{
			inConcatKdfParams = true;
		}
		else if (localName.equals("DigestMethod"))
		{
			// DigestMethod counts only inside ConcatKDFParams under the key derivation method.
			if (inEncryptedKey && inKeyInfo && inAgreementMethod && inKeyDerivationMethod && inConcatKdfParams)
			{
				keyInfo.h = M("Algorithm");
			}
		}
		else if (localName.equals("OriginatorKeyInfo"))
		{
			inOriginatorKeyInfo = true;
		}
		else if (localName.equals("KeyValue"))
		{
			inKeyValue = true;
		}
		else if (localName.equals("ECKeyValue"))
		{
			inEcKeyValue = true;
		}
		else if (localName.equals("NamedCurve"))
		{
			if (inEncryptedKey && inKeyInfo && inAgreementMethod && inOriginatorKeyInfo && inKeyValue && inEcKeyValue)
			{
				keyInfo.i = M("URI");
			}
		}
		else if (localName.equals("RecipientKeyInfo"))
		{
			inRecipientKeyInfo = true;
		}
		else if (localName.equals("X509Data"))
		{
			inX509Data = true;
		}
		else if (localName.equals("X509IssuerSerial"))
		{
			inX509IssuerSerial = true;
		}
	}
}
