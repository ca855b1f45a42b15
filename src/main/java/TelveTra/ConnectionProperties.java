/*
 * Holds six text values in TextBuffer2 fields plus page and size counts. reset sets both counts to
 * -1 and clears every buffer. clone gives the copy its own buffers.
 */
package TelveTra;

public class ConnectionProperties implements Cloneable {
    private TextBuffer2 title = new TextBuffer2();
    private TextBuffer2 author = new TextBuffer2();
    private TextBuffer2 publisher = new TextBuffer2();
    private TextBuffer2 language = new TextBuffer2();
    private TextBuffer2 subject = new TextBuffer2();
    private TextBuffer2 keywords = new TextBuffer2();

    private long pages;
    private long size;

    public ConnectionProperties() {
        // Starts each instance in the same state reset produces: pages and size at -1 and all
        // buffers cleared.
        reset();
    }

    public void reset() {
        // -1 is also the value reset restores for both counts, so code reading them after a reset
        // sees -1 until a setter runs.
        pages = -1;
        size = -1;
        title.clear();
        author.clear();
        publisher.clear();
        language.clear();
        subject.clear();
        keywords.clear();
    }

    public String getTitle() {
        return title.getValue();
    }

    public void setTitle(String value) {
        title.setValue(value);
    }

    public String getAuthor() {
        return author.getValue();
    }

    public void setAuthor(String value) {
        author.setValue(value);
    }

    public void setPages(long value) {
        pages = value;
    }

    public void setSize(long value) {
        size = value;
    }

    public String getLanguage() {
        return language.getValue();
    }

    public void setPublisher(String value) {
        publisher.setValue(value);
    }

    public void setLanguage(String value) {
        language.setValue(value);
    }

    public void setSubject(String value) {
        subject.setValue(value);
    }

    public void setKeywords(String value) {
        keywords.setValue(value);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies the longs but leaves both objects pointing at the same buffer
        // instances. Each buffer field is therefore replaced with the buffer's copy() result
        // before returning.
        ConnectionProperties copy = (ConnectionProperties) super.clone();
        copy.title = title.copy();
        copy.author = author.copy();
        copy.publisher = publisher.copy();
        copy.language = language.copy();
        copy.subject = subject.copy();
        copy.keywords = keywords.copy();
        return copy;
    }
}
