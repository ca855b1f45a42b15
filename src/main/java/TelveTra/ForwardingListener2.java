/*
 * Relays each EngineCallback event to an optional EngineListener and translates strings through a
 * TypedPair2 engine it builds with itself as callback, using itself as descriptor when none is
 * given. Every callback method checks the listener for null first, so with no listener all events
 * are dropped. The two shorter constructors chain down to the three-argument one.
 */
package TelveTra;

public class ForwardingListener2 implements EngineCallback {
    private TypedPair2 engine;
    private EngineListener listener;

    /**
     * Equivalent to passing a null listener and a null descriptor.
     */
    public ForwardingListener2() {
        this( null );
    }

    public ForwardingListener2(EngineListener supplier ) {
        this( supplier, null );
    }

    public ForwardingListener2(EngineListener supplier, Object descriptor ) {
        this.engine = null;
        this.listener = null;
        // Only the supplier argument ends up in listener; the null assignments just before are
        // overwritten.
        this.listener = supplier;
        try {
            // A null descriptor falls back to this, so the engine always gets a non-null second
            // argument.
            this.engine = new TypedPair2(this, descriptor == null ? this : descriptor);
            // Engine settings are applied while initializing is true; the flag is reset after the
            // last setter and also when ArchiveException is thrown.
            this.engine.initializing = true;
            this.engine.setStrict( false );
            this.engine.setQuoted( false );
            this.engine.setMode( 0 );
            this.engine.setTrimmed( false );
            this.engine.initializing = false;
        } catch (ArchiveException unused) {
            this.engine.initializing = false;
        }
    }

    @Override
    public void typedEntry( String column, String layout, int from, String to ) {
        // A null listener swallows the event; every forwarding method below follows the same
        // pattern.
        if (this.listener != null) {
            this.listener.typedEntry( column, layout, from, to );
        }
    }

    @Override
    public void entry( String heading, String metadata, String params ) {
        if (this.listener != null) {
            this.listener.entry( heading, metadata, params );
        }
    }

    @Override
    public void finished() {
        if (this.listener != null) {
            this.listener.finished();
        }
    }

    @Override
    public void typedReference( String cause, String suppressed, int order, String data ) {
        if (this.listener != null) {
            this.listener.typedReference( cause, suppressed, order, data );
        }
    }

    @Override
    public void status( int mode, String error ) {
        if (this.listener != null) {
            this.listener.status( mode, error );
        }
    }

    @Override
    public void property( String failedState, String error ) {
        if (this.listener != null) {
            this.listener.property( failedState, error );
        }
    }

    @Override
    public void qualifiedEntry( String exception, String stackTrace, String statusCode, String reasonPhrase ) {
        if (this.listener != null) {
            this.listener.qualifiedEntry( exception, stackTrace, statusCode, reasonPhrase );
        }
    }

    @Override
    public void reference( String statusCode, String reasonPhrase, String suppressed ) {
        if (this.listener != null) {
            this.listener.reference( statusCode, reasonPhrase, suppressed );
        }
    }

    @Override
    public void alias( String exception, String statusCode, String reasonPhrase ) {
        if (this.listener != null) {
            this.listener.alias( exception, statusCode, reasonPhrase );
        }
    }

    @Override
    public void message( String statusCode ) {
        if (this.listener != null) {
            this.listener.message( statusCode );
        }
    }

    @Override
    public void qualifiedReference( String invocationId, String exception, String statusCode, String reasonPhrase ) {
        if (this.listener != null) {
            this.listener.qualifiedReference( invocationId, exception, statusCode, reasonPhrase );
        }
    }

    /**
     * All eight arguments pass through unchanged and in the same order.
     */
    @Override
    public void error( int code, String messageCode, int errorCode, String errorMessage, String failureSummary, String diagnosticInfo, String stackTrace, int failedRows ) {
        if (this.listener != null) {
            this.listener.error( code, messageCode, errorCode, errorMessage, failureSummary, diagnosticInfo, stackTrace, failedRows );
        }
    }

    /**
     * ArchiveException becomes DriverException; since this method declares no checked exception,
     * DriverException must be unchecked.
     */
    public String translate( String string ) {
        try {
            return this.engine.translate( string );
        } catch (ArchiveException e) {
            throw new DriverException( e );
        }
    }
}
