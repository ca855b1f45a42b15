package TelveTra;

/**
 * The connector's base scalar function class. 
 */
public abstract class BaseFunction implements FunctionImpl {
  /**
   * Static, so one ValueEncoder is shared by every instance of every subclass.
   */
  protected static ValueEncoder sharedContext = new ValueEncoder(); 

  private final String name;
  private final int category;
  private final int minArgs;
  private final int maxArgs;

  public BaseFunction(String name, int category, int minArgs, int maxArgs) {
    this.name = name;
    this.category = category;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  /**
   * Function name.
   * @return Function name.
   */
  @Override
  public String getName() {
    return this.name;
  }

  /**
   * Argument indexes.
   * @return <tt>null</tt> by default.
   */
  public int[] getArgIndexes() {
    return null;
  }

  /**
   * Function category. 
   */
  @Override
  public int getCategory() {
    return category;
  }

  /**
   * The maximum number of arguments; or -1 for arbitrary number of 
   * arguments allowed.
   */
  @Override
  public int getMaxArgs() {
    return this.maxArgs;
  }

  /**
   * The minimum number of arguments.
   */
  @Override
  public int getMinArgs() {
    return this.minArgs;
  }

  /**
   * Indicates whether the function is deterministic.
   */
  @Override
  public boolean isDeterministic() {
    return true;
  }

  /**
   * Indicates whether the function is an aggregate function.
   */
  @Override
  public boolean isAggregate() {
    return false;
  }

  /**
   * Indicates whether the function is a window function.
   */
  @Override
  public boolean isWindow() {
    return false;
  }

  /**
   * Validates the number of arguments.
   * @param args Arguments.
   * @throws Exception The number of arguments is not valid.
   */
  protected void checkArgCount(Object[] args) throws Exception {
	    // A null array counts as zero arguments, so a function taking no arguments accepts null.
	    int argCount = args == null ? 0 : args.length;
	
	    // Equal bounds demand an exact count, and each handled count has its own fixed message.
	    if (minArgs == maxArgs) {
	      if (minArgs == 0) {
	        if (!(argCount == 0)) {
	          throw FunctionError.create("Function", FunctionError.format("No parameters are accepted."), new Object[0]);
	        }
	      } else if (minArgs == 1) {
	        if (!(argCount == 1)) {
	          throw FunctionError.create("Function", FunctionError.format("You must set one parameter."), new Object[0]);
	        }
	      } else if (minArgs == 2) {
	        if (!(argCount == 2)) {
	          throw FunctionError.create("Function", FunctionError.format("Two parameters are required."), new Object[0]);
	        }
	      } else if (minArgs == 3) {
	        if (!(argCount == 3)) {
	          throw FunctionError.create("Function", FunctionError.format("You must set three parameters."), new Object[0]);
	        }
	      } else if (minArgs == 4) {
	        if (!(argCount == 4)) {
	        throw FunctionError.create("Function", FunctionError.format("You must set four parameters."), new Object[0]);      
	        }
	      } else if (minArgs == 5) {
	        if (!(argCount == 5)) {
	          throw FunctionError.create("Function", FunctionError.format("You must set five parameters."), new Object[0]);
	        }
	      }else if (minArgs == 7) {
	          if (!(argCount == 7)) {
	            throw FunctionError.create("Function", FunctionError.format("You must set seven parameters."), new Object[0]);
	          }
	      }else if (minArgs == 8) {
	          if (!(argCount == 8)) {
	            throw FunctionError.create("Function", FunctionError.format("Eight parameters are required."), new Object[0]);
	          }
      }
	    } else {
	      // Here -1 turns a bound off. Min 1 with max -1 accepts one or more arguments, while min
	      // 2 with max 3 rejects both 1 and 4.
	      if (minArgs > -1) {
	        if (argCount < minArgs) {
	          throw FunctionError.create("Function", FunctionError.format("You must set {0} to {1} parameters.", minArgs, maxArgs), new Object[0]);
	        }
	      }
	      if (maxArgs > -1) {
	        if (argCount > maxArgs) {
	          throw FunctionError.create("Function", FunctionError.format("You must set {0} to {1} parameters.", minArgs, maxArgs), new Object[0]);
	        }
	      }
	    }
	
	}

  protected boolean isNullValue(Object value) {
    if (value == null) {
      return true;
    }

    // Both a Java null and a Value of type ValueType.NULL count as a null value.
    return (value instanceof Value &&
      ((Value)value).getType() == ValueType.NULL);
  }

  protected Object asFiniteNumber(double value) {
    // NaN and both infinities become null instead of a Double: 1.0/0 gives null, while 2.5 gives
    // 2.5.
    return (Double.isNaN(value) || Double.isInfinite(value)) ? null : Double.valueOf(value);
  }

  protected boolean evaluateBoolean(ExecutionContext exec, String expr, boolean def) {
    // Any result that is not a Boolean, null included, falls back to def and is not converted.
    Object value = exec.execute(expr);
    if (value instanceof Boolean) {
      return (Boolean)value;
    }
    else {
      return def;
    }
  }
}
