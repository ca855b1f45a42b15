package TelveTra;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream with a finish step that subclasses may override; the default does nothing.
 */
public abstract class FinishableOutputStream extends OutputStream {
	public void finish() throws IOException {
		// Do nothing by default.
	}
}
