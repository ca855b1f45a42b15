/*
 * Forwards resource and name callbacks to an optional ResourceListener and translates paths
 * through a TranslationEngine it creates with itself as callback; when no owner is given it also
 * passes itself as owner.
 */
package TelveTra;

public class DelegatingHandler implements ResourceCallback {

    private TranslationEngine engine;
    private ResourceListener listener;

    public DelegatingHandler() {

        this( null );
    }

    public DelegatingHandler( ResourceListener listener ) {

        this( listener, null );
    }

    public DelegatingHandler( ResourceListener listener, Object owner ) {

        this.engine = null;
        this.listener = null;

        // save listener
        this.listener = listener;

        // create engine
        try {
            this.engine = new TranslationEngine( this, owner == null ? this : owner );
            // The engine setters run with initializing set, and the flag is cleared again both on
            // success and on ArchiveException.
            engine.initializing = true;

            // init engine
            engine.setStrict( false );
            engine.setLevel( 0 );
            engine.setCatalog( "" );
            engine.setSchema( "" );
            engine.setUser( "" );
            engine.setPrefix( "" );
            engine.setSuffix( "" );
            engine.initializing = false;
        }
        catch ( ArchiveException e ) {

            engine.initializing = false;
        }
    }

    public String translate( final String path ) {

        // translate path
        try {
            return engine.translate( path );
        }
        catch ( ArchiveException e ) {
            // ArchiveException is rethrown wrapped in DriverException; since translate declares no
            // checked exception, callers see an unchecked one.
            throw new DriverException( e );
        }
    }

    // =========================================================================
    // internals
    // =========================================================================

    @Override
    public void resourceFound( byte[] resource, String schema, final String name,
      final String type, final boolean[] isPrefixed ) {

        // With no listener the callback is dropped silently; nameFound behaves the same way.
        if ( listener != null )
            listener.resourceFound( resource, schema, name, type, isPrefixed );
    }

    @Override
    public void nameFound( final String name ) {

        if ( listener != null )
            listener.nameFound( name );
    }
}
