/*
 * Implements SoapSink by passing each callback on to listener unchanged, or ignoring it when
 * listener is null. The constructor builds a SoapEngine from this adapter and the given context,
 * using the adapter itself when context is null, and applies defaults while initializing is true.
 * encodeValue hands a string to that engine's config.
 */
package TelveTra;

/**
 * <p>Forwards events to an optional SoapHandler for callers who do not want to receive the events directly.</p>
 *
 */
public class SoapWriterAdapter
  implements SoapSink
{
  private SoapEngine writer = null;
  private SoapHandler listener = null;

  public SoapWriterAdapter() {
    this(null);
  }

  public SoapWriterAdapter(SoapHandler listener) {
    this(listener, null);
  }

  public SoapWriterAdapter(SoapHandler listener, Object context) {
    this.listener = listener;

    try {
      writer = new SoapEngine(this, (context == null ? this : context));
      // initializing is set to false after the try block even when a setter threw, because the
      // empty catch discards ArchiveException.
      writer.initializing = true;
      // Defaults are empty strings for action, method, method URI, namespace, user, password, URL,
      // content type, charset and proxy; zero for value format, value mode, retries and offset;
      // timeout 60; and overwrite off.
      writer.setOverwrite(false);
      writer.setAction("");
      writer.setMethod("");
      writer.setMethodUri("");
      writer.setValueFormat(0);
      writer.setValueMode(0);
      writer.setNamespace("");
      writer.setUser("");
      writer.setPassword("");
      writer.setUrl("");
      // The default encoding style is the SOAP 1.1 encoding namespace URI.
      writer.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
      writer.setRetries(0);
      writer.setTimeout(60);
      writer.setOffset(0L);
      writer.setContentType("");
      writer.setCharset("");
      writer.setProxy("");
    }
    catch(ArchiveException ex) {
    }
    writer.initializing = false;
  }

  /**
   * Returns what the engine's config returns. ArchiveException becomes the unchecked
   * DriverException.
   */
  public String encodeValue(String data) {
    try {
      return writer.config(data);
    }
    catch(ArchiveException ex) {
      throw new DriverException(ex);
    }
  }

  @Override
  public void onError(int index, String paramName) {
    if(listener != null)
      listener.onError(index, paramName);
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
  public void onBegin(int preallocateMessageCount) {
    if(listener != null)
      listener.onBegin(preallocateMessageCount);
  }

  @Override
  public void onNotice(int preallocatedMessageCount, String element) {
    if(listener != null)
      listener.onNotice(preallocatedMessageCount, element);
  }

  @Override
  public void onHeader(String filename, String data) {
    if(listener != null)
      listener.onHeader(filename, data);
  }

  @Override
  public void onLog(int index, String paramName, String data) {
    if(listener != null)
      listener.onLog(index, paramName, data);
  }

  @Override
  public void onConfirm(String messageQueue, boolean[] modifiedColumns) {
    if(listener != null)
      listener.onConfirm(messageQueue, modifiedColumns);
  }

  @Override
  public void onSchema(String dbName, String name, String namespace, String element, String messageQueue, boolean trackModifications) {
    if(listener != null)
      listener.onSchema(dbName, name, namespace, element, messageQueue, trackModifications);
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
  public void onEnd(int preallocatedMessageCount) {
    if(listener != null)
      listener.onEnd(preallocatedMessageCount);
  }

  @Override
  public void onProgress(int location, long tableId, int index) {
    if(listener != null)
      listener.onProgress(location, tableId, index);
  }
}
