package TelveTra;

/**
 * Defines the state of the request.
 *
 */
public class RequestState implements Cloneable {

    /**
     * The request name.
     */
    private TextBuffer2 name = new TextBuffer2();

    /**
     * True if the request is active.
     */
    private boolean active;

    /**
     * True if the request is finished.
     */
    private boolean finished;

    /**
     * True if the request has been cancelled.
     */
    private boolean cancelled;

    /**
     * True if the request is read only.
     */
    private boolean readOnly;

    /**
     * The request count.
     */
    private int count;

    /**
     * The request description.
     */
    private TextBuffer2 description = new TextBuffer2();

    /**
     * The request comment.
     */
    private TextBuffer2 comment = new TextBuffer2();

    /**
     * The request timeout.
     */
    private int timeout;

    /**
     * Creates a new instance of RequestState.
     */
    public RequestState() {
        // The constructor uses reset, so a new object and a reset object start out the same.
        this.reset();
    }

    /**
     * The text buffers are cleared in place and not replaced, so any object that shares them is
     * cleared too.
     */
    public void reset() {
        active = false;
        finished = false;
        cancelled = false;
        readOnly = false;
        count = 0;
        timeout = 0;
        name.clear();
        description.clear();
        comment.clear();
    }

    /**
     * Returns the request name.
     *
     * @return The name.
     */
    public String getName() {
        return name.getValue();
    }

    /**
     * Sets the request name.
     *
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name.setValue(name);
    }

    /**
     * Sets the active state.
     *
     * @param active The active state.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Sets the finished state.
     *
     * @param finished The finished state.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Returns the cancelled state.
     *
     * @return True if the request has been cancelled.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Sets the cancelled state.
     *
     * @param cancelled The cancelled state.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Sets the read only state.
     *
     * @param readOnly The read only state.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Returns the count.
     *
     * @return The count.
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the count.
     *
     * @param count The count.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the request description.
     *
     * @return The description.
     */
    public String getDescription() {
        return description.getValue();
    }

    /**
     * Sets the request description.
     *
     * @param description The request description.
     */
    public void setDescription(String description) {
        this.description.setValue(description);
    }

    /**
     * Returns the request comment.
     *
     * @return The comment.
     */
    public String getComment() {
        return comment.getValue();
    }

    /**
     * Sets the request comment.
     *
     * @param comment The comment.
     */
    public void setComment(String comment) {
        this.comment.setValue(comment);
    }

    /**
     * Sets the request timeout.
     *
     * @param timeout The timeout.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns a clone of the RequestState.
     *
     * @return A clone of the RequestState.
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The text buffers are copied, so the clone and this object do not share them.
        RequestState copy = (RequestState) super.clone();
        copy.name = name.copy();
        copy.description = description.copy();
        copy.comment = comment.copy();
        return copy;
    }
}
