/*
 * Builtin that evaluates to null, always reports itself dynamic, and exposes the flag given at
 * construction through isFlagged.
 */
package TelveTra;

class FlaggedFunction extends BuiltinFunction {
  private boolean flagged;

  public FlaggedFunction(String name, int minparams, int maxparams, int category) {
    this(name, minparams, maxparams, category, false);
  }

  public FlaggedFunction(String name, int minparams, int maxparams, int category, boolean accepted) {
    // The superclass takes the category before the parameter bounds, the reverse of this
    // constructor's order.
    super(name, category, minparams, maxparams);
    this.flagged = accepted;
  }

  @Override
  public Object evaluate(EvalContext context, Object[] params) throws Exception {
    return null;
  }

  @Override
  public boolean isDynamic() {
    return true;
  }

  @Override
  public boolean isFlagged() {
    return flagged;
  }
}
