/*
 * Wraps a TypedPair engine and relays its callbacks to an optional MetadataListener. The
 * constructor passes the instance itself to the engine and sets up the engine's options, and
 * getValue delegates to the engine. Every LogSink method forwards to the listener only when one
 * was given; otherwise the callback is dropped.
 */
package TelveTra;

public class ForwardingEngine implements LogSink {

  private TypedPair engine = null;
  private MetadataListener listener = null;

  public ForwardingEngine() {
    this(null);
  }

  public ForwardingEngine(MetadataListener listener) {
    this(listener, null);
  }

  public ForwardingEngine(MetadataListener listener, Object obj) {
    this.listener = listener;

    try {
      // With no second argument the instance itself is used in its place, so both shorter
      // constructor chains end here with obj defaulting to this.
      engine = new TypedPair(this, (null == obj ? this : obj));
      // The setter calls run with configuring set. The flag is cleared after the try even when a
      // setter throws ArchiveException, which is swallowed, so construction continues with any
      // later setters skipped.
      engine.configuring = true;
      engine.setTracing(false);
      engine.setStrict(false);
      engine.setTimeout(0);
      engine.setCaching(false);
    }
    catch (ArchiveException ex) {
    }
    engine.configuring = false;
  }

  public String getValue(String s) {
    try {
      // ArchiveException is rethrown wrapped in DriverException, so callers see only the latter.
      return engine.evaluate(s);
    }
    catch (ArchiveException ex) {
      throw new DriverException(ex);
    }
  }

  @Override
  public void addEntry(String value1, String value2, int value3, String value4) {
    // A null check guards every forwarding method, because the no-argument constructor leaves
    // listener null.
    if (null != listener) {
      listener.addEntry(value1, value2, value3, value4);
    }
  }

  @Override
  public void addName(String value1, String value2, String value3) {
    if (null != listener) {
      listener.addName(value1, value2, value3);
    }
  }

  @Override
  public void flush() {
    if (null != listener) {
      listener.flush();
    }
  }

  @Override
  public void updateEntry(String value1, String value2, int value3, String value4) {
    if (null != listener) {
      listener.updateEntry(value1, value2, value3, value4);
    }
  }

  @Override
  public void addCode(int value1, String value2) {
    if (null != listener) {
      listener.addCode(value1, value2);
    }
  }

  @Override
  public void addPair(String value1, String value2) {
    if (null != listener) {
      listener.addPair(value1, value2);
    }
  }

  @Override
  public void addRecord(String value1, String value2, String value3, String value4) {
    if (null != listener) {
      listener.addRecord(value1, value2, value3, value4);
    }
  }

  @Override
  public void updateName(String value1, String value2, String value3) {
    if (null != listener) {
      listener.updateName(value1, value2, value3);
    }
  }

  @Override
  public void removeName(String value1, String value2, String value3) {
    if (null != listener) {
      listener.removeName(value1, value2, value3);
    }
  }

  @Override
  public void addItem(String value1) {
    if (null != listener) {
      listener.addItem(value1);
    }
  }

  @Override
  public void updateRecord(String value1, String value2, String value3, String value4) {
    if (null != listener) {
      listener.updateRecord(value1, value2, value3, value4);
    }
  }

  @Override
  public void addDetailed(int value1, String value2, int value3, String value4, String value5, String value6, String value7, int value8) {
    if (null != listener) {
      listener.addDetailed(value1, value2, value3, value4, value5, value6, value7, value8);
    }
  }
}
