package TelveTra;

/**
 * A stream over an archive read in passes: an extraction leaves it open for the next pass, and
 * its owner closes it.
 */
abstract class SharedInputStream extends PositionedInputStream {
}
