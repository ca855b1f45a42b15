/*
 * DigestBase set to the SHA1 algorithm, with an optional master byte array that the no-argument
 * form passes as null.
 */
package TelveTra;

public class Sha1Digest extends DigestBase {

	public Sha1Digest() throws ValidationException {
		this(null);
	}

	public Sha1Digest(byte[] master) throws ValidationException {
		super("SHA1", master);
	}

}
