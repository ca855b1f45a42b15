/*
 * Wraps a ScriptParser, registering itself as the parser's listener and forwarding each callback
 * to an optional delegate listener. getString evaluates an expression through the parser and
 * rethrows any ArchiveException as a DriverException.
 */
package TelveTra;

public class ParserWrapper implements ScriptParserListener
{

  private ScriptParser parser = null;
  private ScriptParserListener listener = null;

  public ParserWrapper()
  {
    this(null);
  }
  
  public ParserWrapper(ScriptParserListener listener)
  {
    this(listener, null);
  }
  
  public ParserWrapper(ScriptParserListener listener, Object caller)
  {
    this.listener = listener;

    try
    {
      // When no caller is given, the wrapper itself is passed as the caller.
      parser = new ScriptParser(this, (caller == null) ? this : caller);
      // initializing is true only while the parser is being configured, and it is cleared after
      // the try block.
      parser.initializing = true;
      parser.setVerbose(false);
      parser.setArchiveName("");
      parser.setBaseName("");
    }
    catch(ArchiveException exception)
    {
    }
    parser.initializing = false;
  }

  public String getString(String expression)
  {
    try
    {
      return parser.evaluate(expression);
    }
    catch(ArchiveException exception)
    {
      throw new DriverException(exception);
    }
  }

  @Override
  public void onStatus(int target, boolean[] positive)
  {
    // Each callback is dropped when no delegate listener was given.
    if (listener != null) listener.onStatus(target, positive);
  }

  @Override
  public void onCode(int operator)
  {
    if (listener != null) listener.onCode(operator);
  }

  @Override
  public void onEntry(String name, int caseSensitive, int killTimeout, String queryString, boolean[] positive)
  {
    if (listener != null) listener.onEntry(name, caseSensitive, killTimeout, queryString, positive);
  }

  @Override
  public void onNames(String[] selectFields, boolean[] freePeers)
  {
    if (listener != null) listener.onNames(selectFields, freePeers);
  }

  @Override
  public void onData(byte[] rawPkg, String ipaddr, long port, int pkgid)
  {
    if (listener != null) listener.onData(rawPkg, ipaddr, port, pkgid);
  }

}
