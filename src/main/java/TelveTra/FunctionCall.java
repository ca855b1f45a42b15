package TelveTra;

import java.sql.Types;
import java.util.List;

/**
 * A function call expression: resolves its implementation once, then evaluates its arguments per
 * row into a shared args array.
 */
class FunctionCall extends AbstractRequestHandler
{
  protected final Object[] args;
  protected final FunctionDef function;
  private final String functionName;
  private final List<Expression3> argExprs;
  private FunctionImpl resolvedFunction;
  private ResultValue cachedResult;
  private ContextHolder evalContext;

  public FunctionCall(FunctionDef function,String functionName, List<Expression3> args) {
    this.function = function;
    this.functionName = functionName;
    this.argExprs = args;

    this.resolvedFunction = null;
    // The args array is reused on every call, so handle is not reentrant on one instance.
    this.args = new Object[argExprs == null ? 0 : argExprs.size()];
    this.evalContext = null;
  }

  @Override public Object handle(EvalContext evalContext, PlanNode rowSource) throws Exception {
    FunctionImpl impl = finish(evalContext);
    // Column references read straight from the row and skip argument evaluation.
    if (impl.isColumnReference()) {
      ColumnInfo2 column = evalContext.findColumn((LeafNode)function);
      if (column == null) {
		throw ErrorMessages2.create("Formula","Unable to find the '{0}' column in the ResultSet.",function.getName());
      }
      return rowSource.getObject(column.getIndex());
    }

    // pull out all the arguments for interpretation by the implementation
    int[] argTypes = null;
    if (impl instanceof BaseFunction) {
        argTypes = ((BaseFunction)impl).getArgIndexes();
    }
    for (int i = 0; i < args.length; i++) {
        Expression3 expr = argExprs.get(i);
        Object val = expr == null ? null : expr.handle(evalContext, rowSource);
        // string literals passed to timestamp arguments are converted first
        if (argTypes != null && i < argTypes.length && evalContext.convertsLiterals() && expr instanceof LiteralExpression && expr.prepare(evalContext).type == Types.VARCHAR && argTypes[i] == Types.TIMESTAMP && val instanceof String) {
            val = evalContext.getConverter().convert(val, null);
        }
        args[i] = val;
    }

    ContextHolder myEvalContext = getContext(evalContext);
    // The result type is set for the call only and cleared in finally, even if evaluate throws.
    myEvalContext.setContext(prepare(evalContext));
    try {
        return impl.evaluate(myEvalContext,args);
    } finally {
        myEvalContext.setContext(null);
    }
  }


  @Override public ResultValue prepare(EvalContext evalContext) throws Exception {
    if (this.cachedResult == null) {
      ExecutionContext dbMeta = evalContext.getMetadata();
      FunctionImpl impl = finish(evalContext);

      // first see if the impl can provide mapping for us
      int columnType = impl.getCategory();

      // if the impl can't determine the result type
      // consult either the source column or function input to determine the correct result data type
      if (-99 == columnType) {
        if (impl.isColumnReference()) {
          ColumnInfo2 column = evalContext.findColumn((LeafNode)this.function);
          if (column != null) {
            this.cachedResult = new ResultValue(column.getType(), column.getPrecision(), column.getScale(), column.getLength());
          }
        }
        // couldn't get the information from the source column
        // use the first column that can provide metadata
        if (null == this.cachedResult &&
            impl.inheritsArgumentType() && (argExprs != null)) {
          // The first argument whose type is known decides the result type.
          for (int i = 0; i < argExprs.size(); i++) {
            ResultValue res = argExprs.get(i).prepare(evalContext);
            if (-99 != res.type) {
              this.cachedResult = res;
              break;
            }
          }
        }
      }
      // if we still couldn't determine the result
      // fall back on the default rules
      if (this.cachedResult == null) {
        // Used when nothing above gave a type; typeInfo holds precision, scale and length in that
        // order.
        int[] typeInfo = TypeDefaults.resolve(dbMeta,columnType,null,null,null, false);
        this.cachedResult = new ResultValue(columnType, typeInfo[0], typeInfo[1], typeInfo[2]);
      }
    }

    // Cached after the first call, so later metadata changes are not seen.
    return cachedResult;
  }


  /***************************************************************************
   ** Finishes the setup of this function by resolving the FunctionImpl from
   ** the list of available functions.
   */
  @Override public FunctionImpl finish(EvalContext evalContext) throws Exception
  {
    if (this.resolvedFunction == null) {
      try {
        this.resolvedFunction = evalContext.resolveFunction(function);
      } catch (Exception e) {
        throw e;
      }

      // An unresolved function fails here, so every caller can rely on a non-null impl.
      if (this.resolvedFunction == null) {
		throw ErrorMessages2.create("Formula","The function '{0}' is not supported.",functionName);
      }
    }

    return resolvedFunction;
  }

  @Override public boolean isEnabled() throws Exception {
    if (resolvedFunction != null && !resolvedFunction.isEnabled()) return false;
    boolean enabled = true;
    // A null argument disables the call; a null argument list means no arguments, as in getArgCount.
    if (argExprs == null) return enabled;
    for (Expression3 expr : argExprs) {
      if (expr != null && expr.isEnabled()) continue;
      enabled = false;
      break;
    }
    return enabled;
  }

  protected int getArgCount() {
    return (argExprs != null) ? argExprs.size() : 0;
  }

  protected Expression3 getArg(int i) {
    return argExprs.get(i);
  }

  protected ContextHolder getContext(EvalContext evalContext) {
    if (this.evalContext == null) {
      // Created once from the first context and reused on later calls.
      this.evalContext = new SourceView((QueryContext)evalContext.getMetadata(), argExprs);
    }
    return this.evalContext;
  }



}
