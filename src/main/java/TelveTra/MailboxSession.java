/*
 * Public facade over a MailboxEngine. The constructor creates the engine with this session as its
 * event sink and applies defaults. Setters and operations forward to the engine and turn its
 * checked ArchiveException into an unchecked DriverException. The indexed getters read the
 * engine's folder and message lists on every call. Each MailboxEngineEvents callback is relayed to
 * the optional listener.
 */
package TelveTra;

public class MailboxSession implements MailboxEngineEvents {

  private MailboxEngine session = null;
  private MailboxListener listener = null;

  public MailboxSession() {
    this(null);
  }

  public MailboxSession(MailboxListener cb) {
    this(cb, null);
  }

  public MailboxSession(MailboxListener cb, Object provider) {
    this.listener = cb;

    try {
      // When no provider is given, the session itself is passed as the engine's second argument as
      // well as its event target.
      this.session = new MailboxEngine(this, (provider == null) ? this : provider);

      // The flag stays true while the defaults below are applied and is cleared after the catch.
      this.session.initializing = true;
      this.session.setActive(false);
      // The flag and keep-alive start true and secure starts false. All address, credential and
      // header fields start empty.
      this.session.setFlag(true);
      this.session.setAddress("");
      this.session.setUser("");
      this.session.setPassword("");
      this.session.setServer("");
      this.session.setSecure(false);
      this.session.setKeepAlive(true);
      this.session.setSender("");
      this.session.setSubject("");
      this.session.setRecipient("");
      this.session.setCc("");
      this.session.setBcc("");
    }
    catch (ArchiveException e) {
    }
    // This runs after the catch, so the flag is cleared even when a setter threw.
    this.session.initializing = false;
  }

  public void setFlag(boolean b) {
    try {
      this.session.setFlag(b);
    }
    catch (ArchiveException e) {
      // Wrapping lets callers set values without handling the checked exception.
      throw new DriverException(e);
    }
  }

  public void setAddress(String url) {
    try {
      this.session.setAddress(url);
    }
    catch (ArchiveException e) {
      throw new DriverException(e);
    }
  }

  public int getFolderCount() {
    // The count is read from the engine each time, so it reflects whatever the engine last loaded.
    return this.session.getFolders().size();
  }

  public String getFolderName(int idx) {
    // idx must lie between 0 and getFolderCount() - 1, and every entry must be a FolderEntry for
    // this cast to succeed.
    return ((FolderEntry)this.session.getFolders().elementAt(idx)).getName();
  }

  public String getFolderPath(int idx) {
    // The same index rules as getFolderName apply, since both read the same list.
    return ((FolderEntry)this.session.getFolders().elementAt(idx)).getPath();
  }

  public int getMessageCount() {
    return this.session.getMessages().size();
  }

  public String getMessageSubject(int idx) {
    // idx must lie between 0 and getMessageCount() - 1, and every entry must be a MessageEntry.
    return ((MessageEntry)this.session.getMessages().elementAt(idx)).getSubject();
  }

  public void setRecipient(String email) {
    try {
      this.session.setRecipient(email);
    }
    catch (ArchiveException e) {
      throw new DriverException(e);
    }
  }

  public String getLastError() {
    // Unlike the setters, this getter and getLastWarning call engine methods that declare no
    // ArchiveException, so nothing is wrapped.
    return this.session.getLastError();
  }

  public String getLastWarning() {
    return this.session.getLastWarning();
  }

  public String decryptValue(String text) {
    try {
      // Returns whatever the engine's configure produces for the given text.
      return this.session.configure(text);
    }
    catch (ArchiveException e) {
      throw new DriverException(e);
    }
  }

  public boolean hasOption(String opt) {
    try {
      // The answer comes straight from the engine, and only its ArchiveException is wrapped.
      return this.session.hasOption(opt);
    }
    catch (ArchiveException e) {
      throw new DriverException(e);
    }
  }

  public void reset() {
    try {
      // Failures surface as DriverException, as with the setters.
      this.session.reset();
    }
    catch (ArchiveException e) {
      throw new DriverException(e);
    }
  }

  public boolean isEnabled(String resName) {
    try {
      // resName is passed through unchanged.
      return this.session.isEnabled(resName);
    }
    catch (ArchiveException e) {
      throw new DriverException(e);
    }
  }

  @Override
  public void onStatus(String email) {
    // Each callback checks for a listener, so a session built without one silently drops events.
    if (listener != null) listener.onStatus(email);
  }

  @Override
  public void onInfo(String subject) {
    if (listener != null) listener.onInfo(subject);
  }

  @Override
  public void onFolderEntry(String address, String name, String folder, boolean deleted) {
    // The deleted flag is passed through unchanged.
    if (listener != null) listener.onFolderEntry(address, name, folder, deleted);
  }

  @Override
  public void onFolderChanged(String folder) {
    if (listener != null) listener.onFolderChanged(folder);
  }

  @Override
  public void onError(int count, String folder) {
    if (listener != null) listener.onError(count, folder);
  }

  @Override
  public void onHeaderLines(String subject, String[] parts) {
    // The parts array is passed by reference, so the listener sees the engine's own array.
    if (listener != null) listener.onHeaderLines(subject, parts);
  }

  @Override
  public void onMessageStart(String subject) {
    if (listener != null) listener.onMessageStart(subject);
  }

  @Override
  public void onMessageEnd(String toAddr) {
    if (listener != null) listener.onMessageEnd(toAddr);
  }

  @Override
  public void onLog(String message) {
    if (listener != null) listener.onLog(message);
  }

  @Override
  public void onHeader(String from, String subject) {
    if (listener != null) listener.onHeader(from, subject);
  }

  @Override
  public void onAttachment(String fileName, String type, String subject, boolean deleted) {
    if (listener != null) listener.onAttachment(fileName, type, subject, deleted);
  }

  @Override
  public void onMessagePart(String fileName, String subject) {
    if (listener != null) listener.onMessagePart(fileName, subject);
  }
}
