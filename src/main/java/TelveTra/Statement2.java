package TelveTra;

/**
 * A parsed SQL statement: its text, its tree, and the parse error when the text did not parse.
 */
public class Statement2 implements Cloneable
{
	private final String text;
	private TreeNode node;
	/** Why the text did not parse, or null. */
	public Exception error;

	/** A statement for a tree built in code; its text is the tree written as SQL. */
	public Statement2(TreeNode node)
	{
		// The text is the tree written as SQL; a null tree gives a null text and the UNKNOWN type.
		this(node == null ? null : node.toSql(), node, null);
	}

	private Statement2(String text, TreeNode node, Exception error)
	{
		this.text = text;
		this.node = node;
		this.error = error;
	}

	/** Parses the text; a syntax error is kept in error rather than thrown. */
	public static Statement2 parse(String sql)
	{
		try {
			// Only ProcessingException is kept; any other exception from the parser is thrown.
			return new Statement2(sql, new SqlParser(sql).parse(), null);
		} catch (ProcessingException e) {
			return new Statement2(sql, null, e);
		}
	}

	/** Parses the text; a syntax error is thrown. */
	public static Statement2 fromSql(String sql) throws ProcessingException
	{
		Statement2 statement = parse(sql);
		if (statement.error != null)
			throw (ProcessingException) statement.error;
		return statement;
	}

	/** A statement that runs the named procedure or operation without parameters. */
	public static Statement2 identifier(String name)
	{
		// An empty argument list: the operation runs without parameters.
		return new Statement2(new ExecStatement(new ScopeNode(name), new CloneableList<LeafNode>()));
	}

	public String getText()
	{
		return text;
	}

	public TreeNode getNode()
	{
		return node;
	}

	public StatementType getType()
	{
		// The type is read from the parsed tree; text that did not parse is UNKNOWN.
		return node == null ? StatementType.UNKNOWN : ParsedStatement.create(text, node).getType();
	}

	/** The target or source table of the statement, or null. */
	public ScopeNode getTable()
	{
		return node == null ? null : node.getTable();
	}

	/** The table the statement names; a synonym of getTable. */
	public ScopeNode getIdentifier()
	{
		return getTable();
	}

	/**
	 * Where an INSERT takes its rows from: its SELECT, whose table is the source, or for
	 * INSERT ... VALUES the statement itself, whose target names the rows it carries. Other
	 * statements are their own source.
	 */
	public Statement2 getSource()
	{
		if (node instanceof InsertStatement && ((InsertStatement) node).getSelect() != null)
			return new Statement2(((InsertStatement) node).getSelect());
		return this;
	}

	/** The column values of an INSERT, or null for other statements. */
	public ValueClause getValueClause()
	{
		// A new ValueClause on each call.
		return node instanceof InsertStatement ? new ValueClause((InsertStatement) node) : null;
	}

	/** The query body of a SELECT, or null for other statements. */
	public RowFilter getSelectQuery()
	{
		return node instanceof RowFilter ? (RowFilter) node : null;
	}

	public RowFilter getSelectList()
	{
		return getSelectQuery();
	}

	/** The body that holds the statement's LIMIT and OFFSET. */
	public RowFilter getPaging()
	{
		return getSelectQuery();
	}

	public RowFilter getQueryInfo()
	{
		return getSelectQuery();
	}

	/** A copy whose tree can be pointed at another target without changing this one. */
	@Override
	public Object clone()
	{
		try {
			Statement2 copy = (Statement2) super.clone();
			// The tree is copied, so setTarget on the copy leaves this one alone; the text and
			// error are shared.
			if (node != null)
				copy.node = (TreeNode) node.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Statement2 is Cloneable, so this is not reached.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString()
	{
		return text;
	}
}
