/*
 * Abstract holder: subclasses supply the driver, dialect, schema and catalog, while one result
 * context is stored here through its setter and getter.
 */
package TelveTra;

public abstract class ContextHolder
{
    private ResultValue context;

    public abstract ExecutionContext getDriver();

    public abstract ValueSource getDialect();

    public abstract ValueBuilder getSchema();

    public abstract ValueBuilder getCatalog();

    public ResultValue getContext()
    {
        return context;
    }

    public void setContext(ResultValue value)
    {
        context = value;
    }
}
