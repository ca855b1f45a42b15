/*
 * Returns the first configured custom compare operator that the parser's tokenizer matches as a
 * keyword, trying entries in list order, or null if none match or no list exists.
 */
package TelveTra;

public class SqlCompareOperatorResolver extends BaseDialect {
	@Override
	public String resolveOperator(SqlParser parser)
		throws Exception
	{
		String[] entries = ProcedureMap.shared.getList(Expression.SQLDialectCustomCompareOp);
		if (entries != null) {
			SqlTokenizer buffer = parser.getTokenizer();
			for (String value : entries) {
				if (buffer.matchKeyword(value)) {
					return value;
				}
			}
		}
		return null;
	}
}
