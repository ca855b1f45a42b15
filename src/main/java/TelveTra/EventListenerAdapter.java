/*
 * Implements EventHandler by passing each callback on to listener unchanged, or dropping it when
 * listener is null. The constructor also builds an Engine from this adapter and the context, using
 * the adapter itself when context is null, and applies defaults while initializing is true.
 * convert hands a string to that engine's config.
 */
package TelveTra;

/**
 * <p>Forwards events to an optional EventHandler for callers who do not want to receive the events directly.</p>
 *
 */
public class EventListenerAdapter
  implements EventHandler
{
  private Engine writer = null;
  private EventHandler listener = null;

  public EventListenerAdapter() {
    this(null);
  }

  public EventListenerAdapter(EventHandler listener) {
    this(listener, null);
  }

  public EventListenerAdapter(EventHandler listener, Object context) {
    this.listener = listener;

    try {
      writer = new Engine(this, (context == null ? this : context));
      // initializing is set to false after the try block even when a setter threw, because the
      // empty catch discards ArchiveException.
      writer.initializing = true;
      // Defaults are overwrite and keep-alive off, log mode and auth scheme 0, an empty target and
      // a timeout of 60.
      writer.setOverwrite(false);
      writer.setKeepAlive(false);
      writer.setLogMode(0);
      writer.setTarget("");
      writer.setAuthScheme(0);

      writer.setTimeout(60);
    }
    catch(ArchiveException ex) {
    }
    writer.initializing = false;
  }

  /**
   * Returns what the engine's config returns. ArchiveException is rethrown as DriverException, so
   * callers face no checked exception.
   */
  public String convert(String data) {
    try {
      return writer.config(data);
    }
    catch(ArchiveException ex) {
      throw new DriverException(ex);
    }
  }

  @Override
  public void onStatus(boolean key) {
    if(listener != null)
      listener.onStatus(key);
  }

  @Override
  public void onCancel(boolean[] blob) {
    if(listener != null)
      listener.onCancel(blob);
  }

  @Override
  public void onError(int intValue, String element) {
    if(listener != null)
      listener.onError(intValue, element);
  }

  @Override
  public void onMessage(String messageQueue, int sequenceId, String code) {
    if(listener != null)
      listener.onMessage(messageQueue, sequenceId, code);
  }

  @Override
  public void onWarning(int idx, String element) {
    if(listener != null)
      listener.onWarning(idx, element);
  }

  @Override
  public void onStart() {
    if(listener != null)
      listener.onStart();
  }

  @Override
  public void onNotice(int index, String element) {
    if(listener != null)
      listener.onNotice(index, element);
  }

  @Override
  public void onLog(int index, String paramName, String data) {
    if(listener != null)
      listener.onLog(index, paramName, data);
  }

  @Override
  public void onData(byte[] additionalData, String property, String s1, String s2, boolean[] additionalValue) {
    if(listener != null)
      listener.onData(additionalData, property, s1, s2, additionalValue);
  }

  @Override
  public void onText(String record) {
    if(listener != null)
      listener.onText(record);
  }

  @Override
  public void onEnd() {
    if(listener != null)
      listener.onEnd();
  }

  @Override
  public void onChunk(long i1, byte[] messageQueue) {
    if(listener != null)
      listener.onChunk(i1, messageQueue);
  }

}
