/*
 * Public facade over a MessageEngine. The constructor creates the engine with this session as its
 * event sink and applies defaults to it. decryptText forwards to the engine and turns its checked
 * ArchiveException into an unchecked DriverException. Every MessageEngineEvents callback is
 * relayed to the optional listener and dropped when none was given.
 */
package TelveTra;

public class CryptoSession implements MessageEngineEvents {

  /**
   * Created once in the constructor and used by every later call.
   */
  private MessageEngine engine = null;
  private MessageListener listener = null;

  public CryptoSession() {
    this(null);
  }

  public CryptoSession(MessageListener cb) {
    this(cb, null);
  }

  public CryptoSession(MessageListener cb, Object provider) {
    this.listener = cb;

    try {
      // When no provider is given, the session itself is passed as the engine's second argument as
      // well as its event target.
      this.engine = new MessageEngine(this, (provider == null) ? this : provider);

      // The flag stays true while the defaults below are applied and is cleared afterwards.
      this.engine.initializing = true;
      this.engine.setActive(false);
      this.engine.setPort(0);
      this.engine.setSecure(false);
      this.engine.setHost("");
      // Defaults: the Inbox folder, SHA256 hashing, 3 retries and a timeout of 60. Host, user,
      // password, certificate fields and message id all start empty.
      this.engine.setFolder("Inbox");
      this.engine.setUser("");
      this.engine.setPassword("");
      this.engine.setPeek(false);
      this.engine.setCertStore("");
      this.engine.setHashAlgorithm("SHA256");
      this.engine.setCertSubject("");
      this.engine.setEncryptionAlgorithm(0);
      this.engine.setRetryCount(3);
      this.engine.setTimeout(60);
      this.engine.setMessageId("");
    }
    catch (ArchiveException e) {
    }
    // This runs after the catch, so the flag is cleared even when one of the setters threw.
    this.engine.initializing = false;
  }

  /**
   * Returns whatever the engine's configure produces for the given text.
   */
  public String decryptText(String text) {
    try {
      return this.engine.configure(text);
    }
    catch (ArchiveException e) {
      // Wrapping lets callers use this without handling the checked exception.
      throw new DriverException(e);
    }
  }

  @Override
  public void onConnectionStatus(String text, int start, String src) {
    // Each callback checks for a listener, so a session built without one silently drops events.
    if (listener != null) listener.onConnectionStatus(text, start, src);
  }

  @Override
  public void onEndTransfer(int nRet) {
    if (listener != null) listener.onEndTransfer(nRet);
  }

  @Override
  public void onHeader(String text, String src) {
    if (listener != null) listener.onHeader(text, src);
  }

  @Override
  public void onPrompt(String text, boolean[] args) {
    // The args array is passed by reference, so values the listener writes into it are visible to
    // the engine after the call.
    if (listener != null) listener.onPrompt(text, args);
  }

  @Override
  public void onLog(String text, String url, String path) {
    if (listener != null) listener.onLog(text, url, path);
  }

  @Override
  public void onNotice(String text, String url, String path) {
    if (listener != null) listener.onNotice(text, url, path);
  }

  @Override
  public void onMessageInfo(String text, String url, String path, String src, String src2, long datasetCount) {
    if (listener != null) listener.onMessageInfo(text, url, path, src, src2, datasetCount);
  }

  @Override
  public void onMessageDetails(String text, long datasetCount, String src, String src2, String server,
                String src3, String encrypt, String list, String src4) {
    if (listener != null) listener.onMessageDetails(text, datasetCount, src, src2, server, src3, encrypt, list, src4);
  }

  @Override
  public void onError(int nRet, String src) {
    if (listener != null) listener.onError(nRet, src);
  }

  @Override
  public void onServerAuthentication(byte[] bData, String storeName, String dir, String src, boolean[] args) {
    if (listener != null) listener.onServerAuthentication(bData, storeName, dir, src, args);
  }

  @Override
  public void onStatusMessage(String action) {
    if (listener != null) listener.onStatusMessage(action);
  }

  @Override
  public void onStartTransfer(int progress) {
    if (listener != null) listener.onStartTransfer(progress);
  }

  @Override
  public void onTransfer(int nRet, long datasetCount, int nums, String action) {
    if (listener != null) listener.onTransfer(nRet, datasetCount, nums, action);
  }
}
