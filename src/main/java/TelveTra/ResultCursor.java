package TelveTra;

/** Cursor over the rows of a result set. */
public interface ResultCursor {
    /**
     * Moves forward by the given number of rows; the result reports whether the move succeeded.
     */
    public boolean skip(int rows) throws Exception;

    public int getPosition() throws Exception;

    public void setPosition(int pos) throws Exception;

    public int getSize() throws Exception;

    public boolean isLast() throws Exception;

    public boolean isOpen() throws Exception;

    public boolean isClosed();
}
