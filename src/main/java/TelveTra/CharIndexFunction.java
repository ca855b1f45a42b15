/*
 * Evaluates CHARINDEX. The second argument is the text searched and the first is the text sought,
 * with an optional third argument passed alongside them. All go to one shared TextIndexer, and its
 * string result is converted to an int.
 */
package TelveTra;

public class CharIndexFunction extends BaseFunction
{
    private static final TextIndexer CHAR_INDEX_SPLITTER = new TextIndexer();

    public CharIndexFunction()
    {
        super("CHARINDEX", 4, 2, 3);
    }

    @Override
    public Object evaluate(ContextHolder sharedContext, Object[] arguments)
        throws Exception
    {
        checkArgCount(arguments);
        // A null in either of the first two arguments yields null rather than -1.
        if (isNullValue(arguments[0]) || isNullValue(arguments[1]))
        {
            return null;
        }
        else
        {
            String stringToCheck = this.sharedContext.asString(arguments[1], (String) null);
            String stringToFind = this.sharedContext.asString(arguments[0], (String) null);

            // An empty search text or empty target returns -1 without calling the indexer.
            if (stringToCheck.length() == 0 || stringToFind.length() == 0)
            {
                return -1;
            }
            else
            {
                String result;
                if (arguments.length == 2)
                {
                    result = CHAR_INDEX_SPLITTER.indexOf(stringToCheck, new String[] { stringToFind });
                }
                else
                {
                    result = CHAR_INDEX_SPLITTER.indexOf(stringToCheck, new String[] { stringToFind, this.sharedContext.asString(arguments[2], (String) null) });
                }
                // The indexer answers with a string, and -1 is the fallback when it can't be read
                // as an int.
                return this.sharedContext.asInt(result, -1);
            }
        }
    }

}
