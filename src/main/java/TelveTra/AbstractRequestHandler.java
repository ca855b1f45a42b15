/*
 * Gives each Expression3 method a fixed default: handle, prepare and finish return null and
 * isEnabled returns false. Subclasses inherit these unless they override them.
 */
package TelveTra;

public abstract class AbstractRequestHandler implements Expression3 {

    protected AbstractRequestHandler() {
    }

    @Override
    public Object handle(final EvalContext ctx, final PlanNode argValue) throws Exception {
        return null;
    }

    @Override
    public ResultValue prepare(final EvalContext ctx) throws Exception {
        return null;
    }

    @Override
    public FunctionImpl finish(final EvalContext ctx) throws Exception {
        return null;
    }

    @Override
    public boolean isEnabled() throws Exception {
        return false;
    }
}
