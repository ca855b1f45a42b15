package TelveTra;

/**
 * Declares callbacks taking an int with text, and a long with an int.
 */
public interface MessageSink {

    public void logMessage(int i, String s);

    public void logCount(long l, int i);
}
