/*
 * Owns a SocketSession that reports its callbacks back to this object, and relays each callback
 * unchanged to an optional LogSink2, dropping it when no listener was given. The constructor loads
 * a fixed set of defaults into the engine; process and setLimit then pass through to it, turning
 * an ArchiveException into a DriverException.
 */
package TelveTra;

public class ForwardingListener implements LogSink2
{
    /**
     * Created in the constructor with this object as its callback target, so the engine's events
     * arrive at the on* methods below.
     */
    private SocketSession engine;
    private LogSink2 listener;
    
    public ForwardingListener() {
        this(null);
    }
    
    public ForwardingListener(final LogSink2 listener) {
        this(listener, null);
    }
    
    /**
     * When killer is null, this object is passed to the session in its place.
     */
    public ForwardingListener(final LogSink2 listener, final Object killer) {
        this.engine = null;
        this.listener = null;
        this.listener = listener;
        // configuring is raised while the defaults are applied and lowered afterwards; an
        // ArchiveException from any setter ends the sequence early without being reported, leaving
        // the remaining defaults unapplied.
        try {
            (this.engine = new SocketSession(this, (killer == null) ? this : killer)).configuring = true;
            this.engine.setEnabled(false);
            this.engine.setPayload(new byte[0]);
            this.engine.setKeepAlive(false);
            this.engine.setReuseAddress(true);
            this.engine.setLocalPort(0);
            this.engine.setLocalAddress("");
            this.engine.setMode(0);
            this.engine.setLimit(0);
            this.engine.setRetryCount(3);
            this.engine.setTimeout(60);
        }
        catch (ArchiveException ex) {}
        this.engine.configuring = false;
    }
    
    public void setLimit(final int limit) {
        try {
            this.engine.setLimit(limit);
        }
        catch (ArchiveException e) {
            throw new DriverException(e);
        }
    }
    
    public String process(final String s) {
        try {
            return this.engine.execute(s);
        }
        catch (ArchiveException e) {
            throw new DriverException(e);
        }
    }
    
    @Override
    public void onMessage(final int n, final String s) {
        // Every callback below follows this pattern: with no listener the event is silently
        // discarded.
        if (this.listener != null) {
            this.listener.onMessage(n, s);
        }
    }
    
    @Override
    public void onEvent(final String s, final int n, final String s2) {
        if (this.listener != null) {
            this.listener.onEvent(s, n, s2);
        }
    }
    
    @Override
    public void onData(final byte[] array, final boolean b) {
        if (this.listener != null) {
            this.listener.onData(array, b);
        }
    }
    
    @Override
    public void onWarning(final int n, final String s) {
        if (this.listener != null) {
            this.listener.onWarning(n, s);
        }
    }
    
    @Override
    public void onError(final int n, final String s) {
        if (this.listener != null) {
            this.listener.onError(n, s);
        }
    }
    
    @Override
    public void onClose() {
        if (this.listener != null) {
            this.listener.onClose();
        }
    }
    
    @Override
    public void onResult(final byte[] array, final String s, final String s2, final String s3, final boolean[] array2) {
        if (this.listener != null) {
            this.listener.onResult(array, s, s2, s3, array2);
        }
    }
    
    @Override
    public void onLabel(final String s) {
        if (this.listener != null) {
            this.listener.onLabel(s);
        }
    }
}
