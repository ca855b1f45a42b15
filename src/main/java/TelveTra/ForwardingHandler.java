package TelveTra;

/**
 * Forwards events to a target; each call does nothing when the target is null.
 */
abstract class ForwardingHandler
{
    /**
     * Target of the forwarded calls, may be null.
     */
    protected EventTarget delegate = null;
    
    /**
     * Construct a new forwarding handler
     * @param o as EventTarget to receive method calls
     */
    public ForwardingHandler(EventTarget o)
    {
        delegate = o;
    }
    
    /**
     * Subclasses return true to suppress status, count and block calls.
     */
    protected boolean isDisabled()
    {
        return false;
    }
    
    /**
     * EventTarget.onStatus(int)
     */
    public void reportStatus(int _aStatus)
    {
        if ((delegate != null) && (!isDisabled()))
        {
            delegate.onStatus(_aStatus);
        }
    }
    
    /**
     * Forwarded even when disabled.
     */
    public void notifyMessage(int _aId, String _aValue)
    {
        if (delegate != null)
        {
            delegate.onMessage(_aId, _aValue);
        }
    }
    
    /**
     * Ignored; nothing is forwarded.
     */
    public void notifyFlags(int position, int element, boolean[] flags)
    {
    }
    
    /**
     * Ignored; nothing is forwarded.
     */
    public void notifyPair(String name, String message)
    {
    }
    
    /**
     * EventTarget.onError(int, String, String)
     */
    public void notifyError(int _aSeverity, String _aClassName, String _aMessage)
    {
        if (delegate != null)
        {
            delegate.onError(_aSeverity, _aClassName, _aMessage);
        }
    }
    
    /**
     * EventTarget.onRange(int, long, long, int)
     */
    public void notifyRange(int columnid, long _aLined, long _aColumn, int _aType)
    {
        if (delegate != null)
        {
            delegate.onRange(columnid, _aLined, _aColumn, _aType);
        }
    }
    
    /**
     * EventTarget.onData(byte[], String, String, String, boolean[])
     */
    public void notifyData(byte[] _aData, String _aName, String columnId, 
                                    String columnName, boolean[] flags)
    {
        if (delegate != null)
        {
            delegate.onData(_aData, _aName, columnId, columnName, flags);
        }
    }
    
    /**
     * EventTarget.onName(String)
     */
    public void reportName(String _aName)
    {
        if (delegate != null)
        {
            delegate.onName(_aName);
        }
    }
    
    /**
     * EventTarget.onCount(int)
     */
    public void reportCount(int _aCount)
    {
        if ((delegate != null) && (!isDisabled()))
        {
            delegate.onCount(_aCount);
        }
    }
    
    /**
     * EventTarget.onBlock(int, long, int, byte[])
     */
    public void notifyBlock(int type, long blockId, int columnid, byte[] data)
    {
        if ((delegate != null) && (!isDisabled()))
        {
            delegate.onBlock(type, blockId, columnid, data);
        }
        
    }
}
