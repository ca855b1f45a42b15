package TelveTra;

import java.util.List;

/**
 * Writes statements for a provider's database: a parsed statement after the provider's rewriter
 * (its row range as SQL:2008's OFFSET ... FETCH), and the MERGE that copies a table's rows into
 * another.
 */
public class SqlBuilder
{
	private final BaseDriver driver;

	public SqlBuilder(BaseDriver driver)
	{
		this.driver = driver;
	}

	/** The statement's text for the database; a statement with no tree keeps its text. */
	public String build(Statement2 statement) throws Exception
	{
		TreeNode node = statement.getNode();
		if (node == null)
			return statement.getText();
		// The rewriter works on a clone, so the statement's own tree stays as it was parsed.
		node = (TreeNode) node.clone();
		BaseRewriter rewriter = driver.createRewriter();
		rewriter.rewrite(node);
		String sql = write(node);
		return rewriter.removesBraces() ? unbracket(sql) : sql;
	}

	private String write(TreeNode node)
	{
		if (!(node instanceof RowFilter))
			return node.toSql();
		RowFilter body = (RowFilter) node;
		// With neither a limit nor an offset set, there is no range clause to split off.
		if (body.getLimit() == null && body.getOffset() == null)
			return body.toSql();
		FilterBuilder range = new FilterBuilder(body.getOffset(), false);
		range.addCondition(body.getLimit(), false, false);
		// The range is cleared on a copy so that it appears once, after the body, and the tree is
		// left as it was.
		RowFilter copy = (RowFilter) body.clone();
		copy.setLimit(null);
		copy.setOffset(null);
		return copy.toSql() + " " + range.toSql();
	}

	/** The text with each [name] outside string literals written as "name". */
	static String unbracket(String sql)
	{
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < sql.length())
		{
			char c = sql.charAt(i);
			if (c == '\'')
			{
				int end = i + 1;
				while (end < sql.length())
				{
					// A doubled quote inside a literal is an escaped quote rather than the end.
					// For example, 'it''s [x]' is copied unchanged.
					if (sql.charAt(end) == '\'' && (end + 1 >= sql.length() || sql.charAt(end + 1) != '\''))
						break;
					end += sql.charAt(end) == '\'' ? 2 : 1;
				}
				// An unterminated literal is copied through to the end of the text.
				sb.append(sql, i, Math.min(end + 1, sql.length()));
				i = end + 1;
			}
			else if (c == '[')
			{
				StringBuilder name = new StringBuilder();
				int j = i + 1;
				// Inside brackets, ]] stands for one ], so [a]]b] becomes "a]b".
				while (j < sql.length() && !(sql.charAt(j) == ']' && (j + 1 >= sql.length() || sql.charAt(j + 1) != ']')))
				{
					name.append(sql.charAt(j));
					j += sql.charAt(j) == ']' ? 2 : 1;
				}
				// Double quotes in the name are doubled, so [my "c"] becomes "my ""c""".
				sb.append('"').append(name.toString().replace("\"", "\"\"")).append('"');
				i = j + 1;
			}
			else
			{
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * MERGE INTO target USING source, rows matched on the columns at the key positions: a matched
	 * row takes the source's other columns, a row not matched is inserted.
	 */
	public String buildMerge(String source, String target, List<?> columns, int[] keys) throws Exception
	{
		if (keys.length == 0)
			throw new ProcessingException("Provider", "The merge into " + target + " has no columns to match rows by.");
		ColumnFlags names = driver.getFlags();
		StringBuilder on = new StringBuilder();
		StringBuilder set = new StringBuilder();
		StringBuilder list = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.size(); i++)
		{
			String column = names.quote(String.valueOf(columns.get(i)));
			boolean key = false;
			// A column counts as a key if any entry in keys equals its position, so duplicate
			// entries do no harm.
			for (int k : keys)
				key |= k == i;
			if (key)
				on.append(on.length() > 0 ? " AND " : "").append("T.").append(column).append(" = S.").append(column);
			else
				set.append(set.length() > 0 ? ", " : "").append(column).append(" = S.").append(column);
			list.append(i > 0 ? ", " : "").append(column);
			values.append(i > 0 ? ", " : "").append("S.").append(column);
		}
		StringBuilder sql = new StringBuilder("MERGE INTO ").append(target).append(" T USING ").append(source).append(" S ON ").append(on);
		// With columns a, b, c and keys {0}, this gives ON T.a = S.a and SET b = S.b, c = S.c.
		if (set.length() > 0)
			sql.append(" WHEN MATCHED THEN UPDATE SET ").append(set);
		return sql.append(" WHEN NOT MATCHED THEN INSERT (").append(list).append(") VALUES (").append(values).append(")").toString();
	}
}
