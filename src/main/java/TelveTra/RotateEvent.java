package TelveTra;

/**
 * ROTATE_EVENT (4): the log goes on in another file, from a position in it.
 */
public class RotateEvent extends BinlogEvent {
	public String nextFile;
	/**
	 * The position in nextFile to go on reading from.
	 */
	public long position;
}
