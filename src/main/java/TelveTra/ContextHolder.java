package TelveTra;

/**
 * Subclasses supply the driver, dialect, schema and catalog; the context is a plain settable
 * field.
 */
public abstract class ContextHolder
{
    private ResponseData context;

    public abstract ConnectionMetadata getDriver();

    public abstract ValueSource getDialect();

    public abstract ValueBuilder getSchema();

    public abstract ValueBuilder getCatalog();

    public ResponseData getContext()
    {
        return context;
    }

    public void setContext(ResponseData value)
    {
        context = value;
    }
}
