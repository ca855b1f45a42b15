package TelveTra;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The SQL functions the engine evaluates, each under the name it reports (ignoring case). A
 * function class that is not part of the build is left out, and its name is then not supported.
 */
final class FunctionRegistry
{
	/**
	 * Loaded by name from package TelveTra. Each class needs a no-argument constructor and must
	 * implement FunctionImpl.
	 */
	private static final String[] CLASSES = {
		"AsciiFunction", "Atan2Function", "CharFunction", "CharIndexFunction", "CharLengthFunction", "CotFunction",
		"CurrentTimeFunction", "DateAddFunction", "DateFromPartsFunction", "DateFunction", "DatetimeFromPartsFunction",
		"DegreesFunction", "FirstDayOfMonthFunction", "LengthFunction", "ScopeIdentityFunction", "TextFormatFunction",
		"YearFunction", "ExprFunction2",
	};

	private static final Hashtable<String, FunctionImpl> FUNCTIONS = new Hashtable<String, FunctionImpl>();

	static
	{
		for (String name : CLASSES)
		{
			try
			{
				// A class that isn't a FunctionImpl fails the cast, and that is not caught here.
				register((FunctionImpl) Class.forName("TelveTra." + name).getDeclaredConstructor().newInstance());
			}
			catch (ClassNotFoundException e)
			{
				// not in this build
			}
			catch (ReflectiveOperationException e)
			{
				// Any other reflective failure stops the registry class from loading, so no
				// function can be looked up.
				throw new IllegalStateException("The function class " + name + " can't be made.", e);
			}
		}
		// Registered after the reflective ones, so these replace any earlier function of the same
		// name.
		register(new MinFunction(true));
		// MOD(a, b) is EXPR's % operator on its two arguments
		register(new BuiltinFunction("MOD", -99, 2, 2)
		{
			public Object evaluate(EvalContext context, Object[] args) throws Exception
			{
				// ExprFunction2 takes the operator as its first argument.
				return new ExprFunction2().evaluate(context, new Object[] {"%", args[0], args[1]});
			}
		});
		for (String aggregate : new String[] {"COUNT", "SUM", "AVG", "MAX"})
			register(new AggregateFunction(aggregate, aggregate.equals("COUNT") ? java.sql.Types.BIGINT : -99, true));
	}

	private FunctionRegistry()
	{
	}

	private static void register(FunctionImpl function)
	{
		// Locale.ROOT, so the key doesn't change with the default locale, as "i" does in Turkish.
		FUNCTIONS.put(function.getName().toUpperCase(Locale.ROOT), function);
	}

	/** The function of that name, or null when none is. */
	public static FunctionImpl lookup(String name)
	{
		// Hashtable rejects null keys, hence the null check.
		return name == null ? null : FUNCTIONS.get(name.toUpperCase(Locale.ROOT));
	}
}
