package TelveTra;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The input of the pass-through codec: the wrapped stream's bytes, unchanged.
 */
public class PassThroughInputStream extends FilterInputStream {

    /**
     * FilterInputStream forwards every read, skip and close to in unchanged.
     */
    public PassThroughInputStream(InputStream in) {
        super(in);
    }
}
