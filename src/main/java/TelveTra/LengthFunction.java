package TelveTra;

/**
 * LENGTH(value): the number of characters of the value written as text; null gives null.
 */
public class LengthFunction extends BaseFunction
{
	public LengthFunction()
	{
		super("LENGTH", 4, 1, 1);
	}

	@Override
	public Object evaluate(ContextHolder context, Object[] args) throws Exception
	{
		checkArgCount(args);
		if (isNullValue(args[0]))
			return null;
		// Counts the characters of the text form, so for a number it counts the characters of its
		// written text.
		return sharedContext.toText(args[0], "").length();
	}
}
