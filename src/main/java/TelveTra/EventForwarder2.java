/*
 * Receives cipher engine callbacks and passes each one to a ResultSetWriter: onEvent to
 * writeFieldHeader, onFlag to writeRowCount, onLabel to writeCell, onMessage to writeName, onCode
 * to writeNamedCell, onBlock to writeBlock, onName to writeTrailer, onIndex to writeFlag and
 * onData to writeBinary. With no listener every callback does nothing. The constructor also builds
 * a CipherParameters engine that reports back to this object, and decrypt runs through it.
 */
package TelveTra;

public class EventForwarder2
  implements CipherEventHandler
{
  private CipherParameters engine = null;

  /**
  * The listener that receives the forwarded events.
  */
  private ResultSetWriter listener = null;


  public EventForwarder2()
  {
      // Chains on with no listener and, in turn, no context.
      this(null);
  }

  public EventForwarder2(ResultSetWriter listener)
  {
      this(listener, null);
  }

   public EventForwarder2(ResultSetWriter listener, Object context)
  {
      this.listener = listener;
      try {
        // The engine sends its events to this instance, and the forwarder itself serves as context
        // when none is given.
        engine = new CipherParameters(this, context == null ? this : context);
        // The flag stays set while the defaults below are applied and is cleared after the try
        // block.
        engine.initializing = true;
        engine.setStrict(false);
        engine.setMode(0);
        engine.setKeyId("");
        engine.setKeyPassword("");
        engine.setKeyFile("");
        engine.setAlgorithm("3DES");
        engine.setCertificate("");
        engine.setCertificateType(0);
        engine.setPss(true);
        engine.setFlag(false);
        engine.setCertificatePassword("");
        engine.setCertificateSubject("");
        engine.setKeyType(0);
        engine.setRecipientCertificate("");
        engine.setRecipientCertificateSubject("");
        engine.setRecipientCertificatePassword("");
        engine.setSignerCertificate("");
        engine.setRecipientCertificateType(0);
        engine.setProvider("SHA256");
        engine.setSignerCertificateType(0);
        engine.setLevel(3);
        engine.setSignerCertificateSubject("");
        engine.setTimeout(60);

      }
      catch (ArchiveException e)
      {
      }

      engine.initializing = false;
  }

  public String decrypt(String s) {
    try
    {
      return engine.decrypt(s);
    }
    catch (ArchiveException e)
    {
      // decrypt declares no checked exceptions, so the ArchiveException is rethrown wrapped in the
      // unchecked DriverException.
      throw new DriverException(e);
    }
  }

  @Override
  public void onEvent(String signature, int data_type, String value)
  {
      if (listener != null)
      {
        listener.writeFieldHeader(signature, data_type, value);
      }
  }

  @Override
  public void onFlag(int valueCount)
  {
    if (listener != null)
    {
      listener.writeRowCount(valueCount);
    }
  }

  @Override
  public void onLabel(int resultType, String columnName)
  {
    if (listener != null) { listener.writeCell(resultType, columnName); }
  }

    @Override
    public void onMessage(String warning)
    {
        if (listener != null)
        {
        listener.writeName(warning);
        }
    }

  @Override
  public void onCode(int code, String serverInfo)
  {
      if (listener != null) { listener.writeNamedCell(code, serverInfo);
      }
  }

  @Override
  public void onBlock(byte[] blob, String blob_info, String docpath, String is_fetchable, boolean[] parameterInOut)
  {
    if (listener != null) {
      listener.writeBlock(blob, blob_info, docpath, is_fetchable, parameterInOut);
    }
  }

    @Override
    public void onName(String errorMessage)
    {
      if (listener != null) { listener.writeTrailer(errorMessage);
        }
    }

  @Override
  public void onIndex(int errorCode)
  {
      if (listener != null)
      {
        listener.writeFlag(errorCode);
      }
  }

  @Override
  public void onData(int count, long rowCount, int columnCount, byte[] message) {
      if (listener != null)
      {
        listener.writeBinary(count, rowCount, columnCount, message);
      }
  }
}
