/*
 * Configures the 512-bit digest base for a 224-bit output and loads eight fixed state words on
 * every reset.
 */
package TelveTra;

/**
 * Implementation of the SHA-512/224 digest.
 */
public class Sha512Digest224 extends Sha512Base {
	public Sha512Digest224() {
		digestBits = 224;
		reset();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Clone builds a fresh instance and copies the current state into it through copyTo.
		Sha512Digest224 out = new Sha512Digest224();
		copyTo(out);
		return out;
	}

	@Override
	public void reset() {
		// super.reset must run first, because its state setup is then overwritten by these words.
		super.reset();
		state[0] = -8341449602262348382L;
		state[1] = 8350123849800275158L;
		state[2] = 2160240930085379202L;
		state[3] = 7466358040605728719L;
		state[4] = 1111592415079452072L;
		state[5] = 8638871050018654530L;
		state[6] = 4583966954114332360L;
		state[7] = 1230299281376055969L;
	}
}
