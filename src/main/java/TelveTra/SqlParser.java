/*
 * Parses one SQL statement by recursive descent over a token list built lazily from the text. A
 * single index cursor moves through the tokens. Statements branch on their first word, and queries
 * go through set operators, SELECT bodies and their tails. Conditions and values descend by
 * precedence: or, and, not, predicate, expression, term, unary, primary. A counter numbers
 * parameters in the order they appear. getTokenizer hands a cursor over the raw text to other
 * code, which can move this parser forward through skipTo.
 */
package TelveTra;

import java.math.BigDecimal;
import java.util.List;

/**
 * Parses one SQL statement into the tree: a query body (ContainerNode, UnionNode) for SELECT, a
 * statement node for the others. A syntax error is a ProcessingException that says what was
 * expected, what was found, and where (line, column and offset).
 */
public final class SqlParser
{
	/**
	 * A null text becomes empty, so tokenizing yields only the end token and parse reports
	 * "expected a statement".
	 */
	private final String sql;
	/**
	 * Null until parse or getTokenizer first runs. The code treats the last token as END: advance
	 * stays on it and peekAt clamps to it.
	 */
	private List<SqlTokenizer.Token> tokens;
	private int index;
	/**
	 * Holds the number of parameters seen so far. Each ParameterNode takes the next ordinal from
	 * 1, and the count carries on across parse calls on the same parser.
	 */
	private int parameterCount;

	public SqlParser(String sql)
	{
		this.sql = sql == null ? "" : sql;
	}

	/** Parses the statement; a trailing ';' is allowed. */
	public TreeNode parse() throws ProcessingException
	{
		// Tokenizes only once; a second parse call resumes at the current index rather than
		// restarting the text.
		if (tokens == null) {
			tokens = new SqlTokenizer(sql).tokenize();
			index = 0;
		}
		TreeNode statement = statement();
		// Only one optional ';' may follow, and after it nothing but the end token.
		accept(";");
		if (peek().kind != SqlTokenizer.Kind.END)
			throw expected("end of statement");
		return statement;
	}

	/** An error at the offset of the text, naming the line and column. */
	static ProcessingException error(String message, String sql, int position)
	{
		int line = 1, column = 1;
		for (int i = 0; i < position && i < sql.length(); i++) {
			if (sql.charAt(i) == '\n') {
				line++;
				column = 1;
			} else {
				column++;
			}
		}
		return new ProcessingException("SqlParser", message + " at line " + line + ", column " + column + " (offset " + position + ").");
	}

	// ----- tokens

	/** A cursor over the text at the current token; the parser goes on after what the cursor consumes. */
	public SqlTokenizer getTokenizer() throws ProcessingException
	{
		if (tokens == null) {
			tokens = new SqlTokenizer(sql).tokenize();
			index = 0;
		}
		// The cursor starts at the current token's offset and holds this parser, so it can call
		// skipTo once it has consumed text.
		return new SqlTokenizer(sql, peek().position, this);
	}

	/** Moves past the tokens that begin before the offset. */
	void skipTo(int offset)
	{
		// Skips every token that starts before the offset, stopping at END if the offset lies
		// beyond the text.
		while (peek().kind != SqlTokenizer.Kind.END && peek().position < offset)
			index++;
	}

	private SqlTokenizer.Token peek()
	{
		return tokens.get(index);
	}

	private SqlTokenizer.Token peekAt(int ahead)
	{
		// Looking past the list returns its last token, the end token, so lookahead near the end
		// needs no bounds checks.
		return tokens.get(Math.min(index + ahead, tokens.size() - 1));
	}

	private SqlTokenizer.Token advance()
	{
		SqlTokenizer.Token token = tokens.get(index);
		// The index never moves past END, so reading at the end keeps returning END instead of
		// failing.
		if (token.kind != SqlTokenizer.Kind.END)
			index++;
		return token;
	}

	private boolean at(String word)
	{
		return peek().is(word);
	}

	private boolean accept(String word)
	{
		if (!at(word))
			return false;
		advance();
		return true;
	}

	private void expect(String word) throws ProcessingException
	{
		if (!accept(word))
			throw expected("'" + word + "'");
	}

	private ProcessingException expected(String what)
	{
		SqlTokenizer.Token token = peek();
		// Names the offending token in quotes, or says "end of text" when input ran out.
		String found = token.kind == SqlTokenizer.Kind.END ? "end of text" : "'" + token.text + "'";
		return error("Syntax error: expected " + what + " but found " + found, sql, token.position);
	}

	/** A name: a word that is no reserved word, or a quoted identifier. */
	private String identifier() throws ProcessingException
	{
		SqlTokenizer.Token token = peek();
		// A quoted identifier is taken even when its text is a reserved word; a bare reserved word
		// is not a name.
		if (token.kind == SqlTokenizer.Kind.QUOTED || (token.kind == SqlTokenizer.Kind.WORD && !SqlTokenizer.isReserved(token.text))) {
			advance();
			return token.text;
		}
		throw expected("a name");
	}

	private boolean atIdentifier()
	{
		SqlTokenizer.Token token = peek();
		return token.kind == SqlTokenizer.Kind.QUOTED || (token.kind == SqlTokenizer.Kind.WORD && !SqlTokenizer.isReserved(token.text));
	}

	/** [catalog.][schema.]name */
	private ScopeNode tableName() throws ProcessingException
	{
		// The position is taken before the name is consumed, so the node points at the name's
		// first part.
		int position = peek().position;
		String[] parts = qualifiedName();
		return scope(parts, null, null, position);
	}

	private String[] qualifiedName() throws ProcessingException
	{
		CloneableList<String> parts = new CloneableList<String>();
		parts.add(identifier());
		while (at(".")) {
			advance();
			// A second dot straight after a dot records a null part. For example, "cat..t" gives
			// [cat, null, t]: an empty schema.
			parts.add(at(".") ? null : identifier());
		}
		// The error points at the token after the name.
		if (parts.size() > 3)
			throw error("Syntax error: a table name has at most three parts", sql, peek().position);
		return parts.toArray(new String[0]);
	}

	private static ScopeNode scope(String[] parts, String alias, RowFilter query, int position)
	{
		// Parts are read from the right: the last is the table, the one before it the schema, and
		// the first the catalog only when there are three. For example, [s, t] gives schema s and
		// table t.
		String table = parts[parts.length - 1];
		String schema = parts.length > 1 ? parts[parts.length - 2] : null;
		String catalog = parts.length > 2 ? parts[0] : null;
		return new ScopeNode(catalog, schema, table, alias, null, null, query, null, position, null);
	}

	// ----- statements

	private TreeNode statement() throws ProcessingException
	{
		SqlTokenizer.Token token = peek();
		// A query may start with SELECT or with a parenthesized query.
		if (token.is("SELECT") || token.is("("))
			return selectStatement();
		String word = token.text.toUpperCase();
		// Only words can start the other statements; a symbol or literal here is a syntax error.
		if (token.kind != SqlTokenizer.Kind.WORD)
			throw expected("a statement");
		switch (word) {
		case "INSERT":
			advance();
			return insert();
		case "UPSERT":
			advance();
			return new UpsertStatement(insert());
		case "UPDATE":
			advance();
			return update();
		case "DELETE":
			advance();
			// FROM after DELETE is optional.
			accept("FROM");
			ScopeNode table = tableName();
			return new DeleteStatement(table, accept("WHERE") ? condition() : null);
		case "CREATE":
			advance();
			return create();
		case "DROP":
			advance();
			return drop();
		case "EXEC":
		case "EXECUTE":
			advance();
			return exec();
		case "CALL":
			advance();
			return call();
		case "SHOW":
			advance();
			return show();
		case "SET":
			advance();
			// The variable may be a parameter token or a name. '=' and TO are both optional, so
			// "SET x 1" is also accepted.
			String name = peek().kind == SqlTokenizer.Kind.PARAMETER ? advance().text : identifier();
			if (!accept("="))
				accept("TO");
			return new SetStatement(name, item(expression()));
		case "USE":
			advance();
			return new UseStatement(identifier());
		case "DESCRIBE":
		case "DESC":
			advance();
			return new DescribeStatement(tableName());
		case "ALTER":
			advance();
			expect("TABLE");
			ScopeNode altered = tableName();
			// The ALTER TABLE action is not parsed; it is kept as raw text.
			return new AlterStatement(altered, rest("an action"));
		case "GRANT":
		case "REVOKE":
			advance();
			return privileges(word.equals("GRANT"));
		default:
			throw expected("a statement");
		}
	}

	/** The text from the current token to the end, without a trailing ';'. */
	private String rest(String what) throws ProcessingException
	{
		// At least one token must come before the end or a ';'.
		if (peek().kind == SqlTokenizer.Kind.END || at(";"))
			throw expected(what);
		int start = peek().position;
		int end = start;
		while (peek().kind != SqlTokenizer.Kind.END && !at(";")) {
			SqlTokenizer.Token token = advance();
			// The end is where the next token starts, so the text between tokens, spaces included,
			// is kept and only the ends are trimmed.
			end = index < tokens.size() ? peek().position : token.position + token.text.length();
		}
		return sql.substring(start, Math.min(end, sql.length())).trim();
	}

	private TreeNode selectStatement() throws ProcessingException
	{
		RowFilter query = query();
		if (query instanceof ContainerNode) {
			ContainerNode select = (ContainerNode) query;
			// A SELECT with no FROM and no WHERE, whose every item is a parameter named with "@@",
			// becomes a SelectVariableStatement; any other item keeps it an ordinary query.
			if (select.getTables().isEmpty() && select.getWhere() == null && !select.getSelectItems().isEmpty()) {
				boolean variables = true;
				for (LeafNode item : select.getSelectItems())
					variables &= item instanceof ParameterNode && item.getName().startsWith("@@");
				if (variables)
					return new SelectVariableStatement(select.getSelectItems());
			}
		}
		return query;
	}

	private InsertStatement insert() throws ProcessingException
	{
		expect("INTO");
		ScopeNode table = tableName();
		CloneableList<String> columns = new CloneableList<String>();
		// A "(" followed by SELECT starts the source query rather than a column list, as in INSERT
		// INTO t (SELECT ...).
		if (at("(") && !peekAt(1).is("SELECT")) {
			advance();
			do {
				columns.add(identifier());
			} while (accept(","));
			expect(")");
		}
		if (accept("VALUES")) {
			CloneableList<CloneableList<LeafNode>> rows = new CloneableList<CloneableList<LeafNode>>();
			do {
				expect("(");
				CloneableList<LeafNode> row = new CloneableList<LeafNode>();
				do {
					row.add(item(expression()));
				} while (accept(","));
				expect(")");
				// Row width is checked only when columns are named. The error points past the
				// row's closing parenthesis.
				if (!columns.isEmpty() && row.size() != columns.size())
					throw error("Syntax error: " + columns.size() + " columns are named but a row has " + row.size() + " values", sql, peek().position);
				rows.add(row);
			} while (accept(","));
			return new InsertStatement(table, columns, rows, null);
		}
		if (at("SELECT") || at("("))
			return new InsertStatement(table, columns, null, query());
		throw expected("VALUES or SELECT");
	}

	private TreeNode update() throws ProcessingException
	{
		ScopeNode table = tableName();
		expect("SET");
		CloneableList<String> columns = new CloneableList<String>();
		CloneableList<LeafNode> values = new CloneableList<LeafNode>();
		do {
			String[] column = qualifiedName();
			// A qualified column in SET keeps only its last part, so t.a = 1 sets a.
			columns.add(column[column.length - 1]);
			expect("=");
			values.add(item(expression()));
		} while (accept(","));
		return new UpdateStatement(table, columns, values, accept("WHERE") ? condition() : null);
	}

	private TreeNode create() throws ProcessingException
	{
		// CREATE DATABASE and CREATE SCHEMA are the same statement.
		if (accept("DATABASE") || accept("SCHEMA")) {
			boolean ifNotExists = ifClause(true);
			return new CreateDatabaseStatement(identifier(), ifNotExists);
		}
		if (accept("USER")) {
			String user = identifier();
			LeafNode password = null;
			if (accept("IDENTIFIED")) {
				expect("BY");
				password = item(primary());
			}
			return new CreateUserStatement(user, password);
		}
		expect("TABLE");
		boolean ifNotExists = ifClause(true);
		ScopeNode table = tableName();
		expect("(");
		CloneableList<CreateTableStatement.Column> columns = new CloneableList<CreateTableStatement.Column>();
		CloneableList<String> keys = new CloneableList<String>();
		do {
			// A table-level PRIMARY KEY (...) is one element of the list; continue jumps to the
			// loop's ',' test.
			if (accept("PRIMARY")) {
				expect("KEY");
				expect("(");
				do {
					keys.add(identifier());
				} while (accept(","));
				expect(")");
				continue;
			}
			columns.add(columnDefinition());
		} while (accept(","));
		expect(")");
		// Columns named in a table-level key, matched ignoring case, are rebuilt as not nullable
		// primary keys. A key name that matches no column changes nothing.
		for (int i = 0; i < columns.size(); i++) {
			CreateTableStatement.Column column = columns.get(i);
			for (String key : keys) {
				if (key.equalsIgnoreCase(column.name))
					columns.set(i, new CreateTableStatement.Column(column.name, column.typeName, column.size, column.scale, false, true));
			}
		}
		return new CreateTableStatement(table, columns, ifNotExists);
	}

	private CreateTableStatement.Column columnDefinition() throws ProcessingException
	{
		String name = identifier();
		if (peek().kind != SqlTokenizer.Kind.WORD)
			throw expected("a data type");
		StringBuilder type = new StringBuilder(advance().text.toUpperCase());
		// Multiword types are joined word by word. For example, TIMESTAMP WITH TIME ZONE takes
		// WITH, then TIME because the type so far ends with WITH, then ZONE; CHARACTER VARYING and
		// DOUBLE PRECISION also work.
		while (peek().kind == SqlTokenizer.Kind.WORD && (at("VARYING") || at("PRECISION") || at("ZONE") || at("TIME") && type.toString().endsWith("WITH")
			|| at("WITH") || at("WITHOUT") || at("LOCAL")))
			type.append(' ').append(advance().text.toUpperCase());
		// -1 means not given. For example, DECIMAL(10, 2) gives size 10 and scale 2, and
		// VARCHAR(20) gives size 20 and scale -1.
		int size = -1, scale = -1;
		if (accept("(")) {
			size = integer();
			if (accept(","))
				scale = integer();
			expect(")");
		}
		boolean nullable = true, primaryKey = false;
		// Constraints may come in any order and are read until the next word is none of NOT, NULL
		// or PRIMARY. PRIMARY KEY also clears nullable.
		while (true) {
			if (accept("NOT")) {
				expect("NULL");
				nullable = false;
			} else if (accept("NULL")) {
				nullable = true;
			} else if (accept("PRIMARY")) {
				expect("KEY");
				primaryKey = true;
				nullable = false;
			} else {
				break;
			}
		}
		return new CreateTableStatement.Column(name, type.toString(), size, scale, nullable, primaryKey);
	}

	private int integer() throws ProcessingException
	{
		// Only a number token without a decimal point is accepted.
		if (peek().kind != SqlTokenizer.Kind.NUMBER || peek().text.indexOf('.') >= 0)
			throw expected("a whole number");
		try {
			return Integer.parseInt(advance().text);
		} catch (NumberFormatException e) {
			// The index already moved past the number, so index - 1 points the error at it.
			throw error("Syntax error: number out of range", sql, tokens.get(index - 1).position);
		}
	}

	/** [IF NOT EXISTS] (create) or [IF EXISTS] (drop). */
	private boolean ifClause(boolean not) throws ProcessingException
	{
		if (!at("IF"))
			return false;
		advance();
		if (not)
			expect("NOT");
		expect("EXISTS");
		return true;
	}

	private TreeNode drop() throws ProcessingException
	{
		if (peek().kind != SqlTokenizer.Kind.WORD)
			throw expected("TABLE");
		// DROP takes any word as the object type, as in DROP VIEW v.
		String objectType = advance().text.toUpperCase();
		boolean ifExists = ifClause(false);
		return new DropStatement(objectType, tableName(), ifExists);
	}

	private TreeNode exec() throws ProcessingException
	{
		ScopeNode procedure = tableName();
		CloneableList<LeafNode> parameters = new CloneableList<LeafNode>();
		if (peek().kind != SqlTokenizer.Kind.END && !at(";")) {
			do {
				String name = null;
				// A named argument is a parameter token other than '?' followed by '=', as in @p =
				// 5. The name becomes the value's alias.
				if (peek().kind == SqlTokenizer.Kind.PARAMETER && !peek().text.equals("?") && peekAt(1).is("=")) {
					name = advance().text;
					advance();
				}
				LeafNode value = item(expression());
				parameters.add(name == null ? value : value.withAlias(name));
			} while (accept(","));
		}
		return new ExecStatement(procedure, parameters);
	}

	private TreeNode call() throws ProcessingException
	{
		ScopeNode procedure = tableName();
		CloneableList<LeafNode> parameters = new CloneableList<LeafNode>();
		// The parentheses are optional, and CALL p() gives an empty list.
		if (accept("(")) {
			if (!accept(")")) {
				do {
					parameters.add(item(expression()));
				} while (accept(","));
				expect(")");
			}
		}
		return new CallStatement(procedure, parameters);
	}

	private TreeNode show() throws ProcessingException
	{
		if (peek().kind != SqlTokenizer.Kind.WORD)
			throw expected("what to show");
		String what = advance().text.toUpperCase();
		ScopeNode table = null;
		if (accept("FROM") || accept("IN"))
			table = tableName();
		// Any word other than TABLES or COLUMNS is OTHER, and it is still kept as text.
		int type = what.equals("TABLES") ? ShowStatement.TABLES : what.equals("COLUMNS") ? ShowStatement.COLUMNS : ShowStatement.OTHER;
		// SHOW COLUMNS needs FROM or IN and a table.
		if (type == ShowStatement.COLUMNS && table == null)
			throw expected("FROM table");
		return new ShowStatement(type, what, table);
	}

	private TreeNode privileges(boolean grant) throws ProcessingException
	{
		CloneableList<String> privileges = new CloneableList<String>();
		do {
			if (peek().kind != SqlTokenizer.Kind.WORD)
				throw expected("a privilege");
			privileges.add(advance().text.toUpperCase());
		} while (accept(","));
		expect("ON");
		// The word TABLE after ON is optional.
		accept("TABLE");
		ScopeNode object = tableName();
		expect(grant ? "TO" : "FROM");
		CloneableList<String> grantees = new CloneableList<String>();
		do {
			grantees.add(identifier());
		} while (accept(","));
		return grant ? new GrantStatement(privileges, object, grantees) : new RevokeStatement(privileges, object, grantees);
	}

	// ----- queries

	/** A query: bodies joined by set operators, then ORDER BY, LIMIT and OFFSET for the whole. */
	private RowFilter query() throws ProcessingException
	{
		RowFilter body = queryTerm();
		// Set operators group to the left, so a UNION b EXCEPT c reads as (a UNION b) EXCEPT c.
		// DISTINCT is dropped and ALL is appended, as in "UNION ALL".
		while (at("UNION") || at("INTERSECT") || at("EXCEPT")) {
			String operator = advance().text.toUpperCase();
			if (accept("ALL"))
				operator += " ALL";
			else
				accept("DISTINCT");
			body = new UnionNode(body, operator, queryTerm());
		}
		// ORDER BY, LIMIT, OFFSET and FETCH after a set operation apply to the whole result.
		queryTail(body);
		return body;
	}

	private RowFilter queryTerm() throws ProcessingException
	{
		if (accept("(")) {
			RowFilter inner = query();
			expect(")");
			return inner;
		}
		return select();
	}

	private void queryTail(RowFilter body) throws ProcessingException
	{
		if (at("ORDER")) {
			// A body that already has an order is refused. For example, in (SELECT ... ORDER BY x)
			// ORDER BY y, the inner order is set first, so the outer ORDER fails.
			if (!body.getOrderBy().isEmpty())
				throw expected("end of query");
			advance();
			expect("BY");
			CloneableList<OrderItem> order = new CloneableList<OrderItem>();
			do {
				order.add(orderItem());
			} while (accept(","));
			body.setOrderBy(order);
		}
		if (accept("LIMIT")) {
			// LIMIT 10, 5 means offset 10 and limit 5; a single value is only the limit.
			ChildNode first = expression();
			if (accept(",")) {
				body.setOffset(first);
				body.setLimit(expression());
			} else {
				body.setLimit(first);
			}
		}
		// OFFSET and FETCH overwrite what LIMIT set. ROW or ROWS is optional after OFFSET but
		// required in FETCH, which must also end in ONLY.
		if (accept("OFFSET")) {
			body.setOffset(expression());
			if (!accept("ROWS"))
				accept("ROW");
		}
		if (accept("FETCH")) {
			if (!accept("FIRST"))
				expect("NEXT");
			body.setLimit(expression());
			if (!accept("ROWS"))
				expect("ROW");
			expect("ONLY");
		}
	}

	private OrderItem orderItem() throws ProcessingException
	{
		ChildNode expression = expression();
		String collation = null;
		// A collation must come before ASC or DESC.
		if (accept("COLLATE"))
			collation = identifier();
		boolean descending = false;
		if (accept("DESC"))
			descending = true;
		else
			accept("ASC");
		int nulls = OrderItem.NULLS_DEFAULT;
		if (accept("NULLS")) {
			if (accept("FIRST"))
				nulls = OrderItem.NULLS_FIRST;
			else {
				expect("LAST");
				nulls = OrderItem.NULLS_LAST;
			}
		}
		return new OrderItem(expression, descending, nulls, collation);
	}

	private ContainerNode select() throws ProcessingException
	{
		expect("SELECT");
		ContainerNode body = new ContainerNode(null);
		if (accept("DISTINCT"))
			body.setDistinct(true);
		else
			accept("ALL");
		// TOP n and TOP (n) both set the limit, and a later LIMIT or FETCH on the same body
		// overwrites it.
		if (accept("TOP")) {
			boolean parenthesis = accept("(");
			body.setLimit(expression());
			if (parenthesis)
				expect(")");
		}
		CloneableList<LeafNode> items = new CloneableList<LeafNode>();
		do {
			items.add(selectItem());
		} while (accept(","));
		body.setColumns(items);
		if (accept("FROM"))
			from(body);
		if (accept("WHERE"))
			body.setWhere(condition());
		// Without GROUP BY the list is empty. HAVING is still accepted, and both are always passed
		// on.
		CloneableList<ChildNode> groups = new CloneableList<ChildNode>();
		if (accept("GROUP")) {
			expect("BY");
			do {
				groups.add(expression());
			} while (accept(","));
		}
		RefNode having = accept("HAVING") ? condition() : null;
		body.setGroupBy(groups, having);
		return body;
	}

	private LeafNode selectItem() throws ProcessingException
	{
		if (at("*")) {
			advance();
			return new MarkerNode(null);
		}
		// Three tokens of lookahead pick out t.* before t is read as a column name.
		if (atIdentifier() && peekAt(1).is(".") && peekAt(2).is("*")) {
			String qualifier = identifier();
			advance();
			advance();
			return new MarkerNode(new ScopeNode(qualifier));
		}
		int position = peek().position;
		LeafNode item = item(expression());
		// An item that carries no location takes the position of its first token.
		if (item.getLocation() < 0)
			item.location = position;
		String alias = alias();
		return alias == null ? item : item.withAlias(alias);
	}

	/** [AS] alias, or null. */
	private String alias() throws ProcessingException
	{
		if (accept("AS")) {
			// After AS a string literal may be the alias. Without AS only a non-reserved name
			// counts, so a following FROM ends the item.
			if (peek().kind == SqlTokenizer.Kind.STRING)
				return advance().text;
			return identifier();
		}
		if (atIdentifier())
			return identifier();
		return null;
	}

	private void from(ContainerNode body) throws ProcessingException
	{
		// The first table has no join type and no condition.
		body.addTable(tableReference(body), null, null);
		while (true) {
			if (accept(",")) {
				body.addTable(tableReference(body), JoinType.COMMA, null);
				continue;
			}
			JoinType type = joinType();
			if (type == null)
				return;
			ScopeNode table = tableReference(body);
			ChildNode on = null;
			// CROSS and NATURAL joins take no ON; every other join must have one.
			if (type != JoinType.CROSS && type != JoinType.NATURAL) {
				expect("ON");
				on = condition();
			}
			body.addTable(table, type, on);
		}
	}

	private JoinType joinType() throws ProcessingException
	{
		JoinType type;
		if (accept("JOIN"))
			return JoinType.INNER;
		if (accept("INNER"))
			type = JoinType.INNER;
		else if (accept("LEFT"))
			type = JoinType.LEFT;
		else if (accept("RIGHT"))
			type = JoinType.RIGHT;
		else if (accept("FULL"))
			type = JoinType.FULL;
		else if (accept("CROSS"))
			type = JoinType.CROSS;
		else if (accept("NATURAL"))
			type = JoinType.NATURAL;
		else
			return null;
		// OUTER is optional after LEFT, RIGHT or FULL, while JOIN must always follow the type
		// word.
		if (type == JoinType.LEFT || type == JoinType.RIGHT || type == JoinType.FULL)
			accept("OUTER");
		expect("JOIN");
		return type;
	}

	private ScopeNode tableReference(ContainerNode body) throws ProcessingException
	{
		int position = peek().position;
		// A derived table's name is NESTED_QUERY plus its alias. For example, (SELECT ...) q gives
		// table NESTED_QUERYq with alias q.
		if (accept("(")) {
			RowFilter query = query();
			expect(")");
			String alias = alias();
			return scope(new String[] { "NESTED_QUERY" + (alias == null ? "" : alias) }, alias, query, position);
		}
		String[] parts = qualifiedName();
		// Only the first table may be a function call with arguments. They go into the body's
		// argument list, and for later tables a "(" is left unread.
		if (at("(") && body.getTables().isEmpty()) {
			advance();
			CloneableList<ChildNode> arguments = new CloneableList<ChildNode>();
			if (!at(")")) {
				do {
					arguments.add(expression());
				} while (accept(","));
			}
			expect(")");
			body.getArguments().add(new ValueList(arguments));
		}
		return scope(parts, alias(), null, position);
	}

	// ----- conditions and expressions

	/** A condition; a bare value stands for 'value = TRUE'. */
	private RefNode condition() throws ProcessingException
	{
		ChildNode node = or();
		// A bare value used as a condition, such as WHERE flag, becomes flag = TRUE.
		if (node instanceof RefNode)
			return (RefNode) node;
		return new ComparisonNode(node, Operator.EQ, new LiteralNode(LiteralValue.BOOLEAN, Boolean.TRUE));
	}

	private ChildNode or() throws ProcessingException
	{
		ChildNode left = and();
		while (accept("OR"))
			left = new LogicalNode(asCondition(left), false, asCondition(and()));
		return left;
	}

	private ChildNode and() throws ProcessingException
	{
		ChildNode left = not();
		while (accept("AND"))
			left = new LogicalNode(asCondition(left), true, asCondition(not()));
		return left;
	}

	private static RefNode asCondition(ChildNode node)
	{
		if (node instanceof RefNode)
			return (RefNode) node;
		return new ComparisonNode(node, Operator.EQ, new LiteralNode(LiteralValue.BOOLEAN, Boolean.TRUE));
	}

	private ChildNode not() throws ProcessingException
	{
		// NOT nests, so NOT NOT x wraps x twice.
		if (accept("NOT"))
			return new NotNode(asCondition(not()));
		if (at("EXISTS")) {
			advance();
			expect("(");
			RowFilter query = query();
			expect(")");
			return new RefSource(query);
		}
		return predicate();
	}

	private ChildNode predicate() throws ProcessingException
	{
		ChildNode left = expression();
		SqlTokenizer.Token token = peek();
		// Only symbol tokens can be comparison operators.
		String symbol = token.kind == SqlTokenizer.Kind.SYMBOL ? token.text : null;
		if (symbol != null) {
			Operator operator = null;
			switch (symbol) {
			case "=":
				operator = Operator.EQ;
				break;
			case "<>":
			case "!=":
				operator = Operator.NE;
				break;
			case "<":
				operator = Operator.LT;
				break;
			case "<=":
				operator = Operator.LE;
				break;
			case ">":
				operator = Operator.GT;
				break;
			case ">=":
				operator = Operator.GE;
				break;
			default:
				break;
			}
			if (operator != null) {
				advance();
				ChildNode right = expression();
				// a subquery alone on the right is compared with its rows; in an expression, it is a value
				if (right instanceof SubqueryItem)
					return new SpanSource(left, operator, ((SubqueryItem) right).getQuery());
				return new ComparisonNode(left, operator, right);
			}
		}
		// IS [NOT] NULL has no right operand.
		if (accept("IS")) {
			boolean negated = accept("NOT");
			expect("NULL");
			return new ComparisonNode(left, negated ? Operator.IS_NOT_NULL : Operator.IS_NULL, null);
		}
		boolean negated = false;
		// NOT is taken here only when IN, LIKE or BETWEEN follows it; otherwise it is left for the
		// caller.
		if (at("NOT") && (peekAt(1).is("IN") || peekAt(1).is("LIKE") || peekAt(1).is("BETWEEN"))) {
			advance();
			negated = true;
		}
		if (accept("IN")) {
			expect("(");
			// IN (SELECT ...) compares against the subquery's rows; IN (a, b) makes a value list.
			if (at("SELECT")) {
				RowFilter query = query();
				expect(")");
				return new SpanSource(left, negated ? Operator.NOT_IN : Operator.IN, query);
			}
			CloneableList<ChildNode> values = new CloneableList<ChildNode>();
			do {
				values.add(expression());
			} while (accept(","));
			expect(")");
			return new ComparisonNode(left, negated ? Operator.NOT_IN : Operator.IN, new ListValue(values));
		}
		if (accept("LIKE"))
			return new ComparisonNode(left, negated ? Operator.NOT_LIKE : Operator.LIKE, expression());
		if (accept("BETWEEN")) {
			CloneableList<ChildNode> bounds = new CloneableList<ChildNode>();
			bounds.add(expression());
			// This AND is consumed as part of BETWEEN, and expression() never reads AND, so the
			// bounds cannot swallow it.
			expect("AND");
			bounds.add(expression());
			return new ComparisonNode(left, negated ? Operator.NOT_BETWEEN : Operator.BETWEEN, new ListValue(bounds));
		}
		if (negated)
			throw expected("IN, LIKE or BETWEEN");
		return left;
	}

	/** A value expression: + - || over * / % over unary minus over primaries. */
	private ChildNode expression() throws ProcessingException
	{
		ChildNode left = term();
		// Operators at one level group to the left, so a - b - c is (a - b) - c. || binds as
		// loosely as + and -.
		while (at("+") || at("-") || at("||")) {
			String operator = advance().text;
			left = new ExpressionNode(left, operator, term());
		}
		return left;
	}

	private ChildNode term() throws ProcessingException
	{
		ChildNode left = unary();
		while (at("*") || at("/") || at("%")) {
			String operator = advance().text;
			left = new ExpressionNode(left, operator, unary());
		}
		return left;
	}

	private ChildNode unary() throws ProcessingException
	{
		// A unary plus is dropped.
		if (accept("+"))
			return unary();
		if (at("-")) {
			advance();
			ChildNode operand = unary();
			// A minus before a numeric literal folds into a negative literal. For example,
			// 9223372036854775808 does not fit a Long, so number() makes it a BigDecimal, and
			// negating it gives -9223372036854775808 as a DECIMAL.
			if (operand instanceof LiteralNode && operand.getValue().getRawValue() instanceof Number) {
				Object value = operand.getValue().getRawValue();
				Object negated = value instanceof Long ? (Object) (-(Long) value) : ((BigDecimal) value).negate();
				return new LiteralNode(operand.getValue().getType(), negated);
			}
			return new ExpressionNode(null, "-", operand);
		}
		return primary();
	}

	private ChildNode primary() throws ProcessingException
	{
		SqlTokenizer.Token token = peek();
		switch (token.kind) {
		case NUMBER:
			advance();
			return number(token.text);
		case STRING:
			advance();
			return new LiteralNode(LiteralValue.STRING, token.text);
		case PARAMETER:
			advance();
			// Parameters are numbered in order of appearance, starting from 1, and keep their text
			// offset.
			ParameterNode parameter = new ParameterNode(token.text, ++parameterCount, token.position);
			return parameter;
		case END:
			throw expected("a value");
		default:
			break;
		}
		if (token.is("(")) {
			advance();
			// A parenthesized SELECT is a scalar subquery. Anything else in parentheses is parsed
			// as a full condition, so (a = 1) can stand as a value.
			if (at("SELECT")) {
				RowFilter query = query();
				expect(")");
				return new SubqueryItem(query);
			}
			ChildNode inner = or();
			expect(")");
			return inner;
		}
		if (token.is("NULL")) {
			advance();
			return new LiteralNode(LiteralValue.NULL, null);
		}
		if (token.kind == SqlTokenizer.Kind.WORD && (token.text.equalsIgnoreCase("TRUE") || token.text.equalsIgnoreCase("FALSE"))) {
			advance();
			return new LiteralNode(LiteralValue.BOOLEAN, Boolean.valueOf(token.text.equalsIgnoreCase("TRUE")));
		}
		if (token.is("CASE"))
			return caseExpression();
		// Besides names, any word other than SELECT that is followed by "(" is taken, so a
		// reserved word can name a function.
		if (!atIdentifier() && !(token.kind == SqlTokenizer.Kind.WORD && peekAt(1).is("(") && !token.is("SELECT")))
			throw expected("a value");
		int position = token.position;
		String first = advance().text;
		// Only a word followed by "(" makes a function call; a quoted name is always a column.
		if (at("(") && token.kind == SqlTokenizer.Kind.WORD)
			return functionCall(first, position);
		ScopeNode qualifier = null;
		String name = first;
		if (at(".")) {
			CloneableList<String> parts = new CloneableList<String>();
			parts.add(first);
			// The last dotted part is the column and the parts before it form its qualifier. For
			// example, s.t.c is schema s, table t, column c.
			while (accept("."))
				parts.add(identifier());
			name = parts.remove(parts.size() - 1);
			qualifier = scope(parts.toArray(new String[0]), null, null, position);
		}
		return new NameItem(qualifier, name, null, position);
	}

	private ChildNode number(String text) throws ProcessingException
	{
		// Digits without '.', 'e' or 'E' become a Long, and become a DECIMAL only when they
		// overflow it.
		if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
			try {
				return new LiteralNode(LiteralValue.INTEGER, Long.valueOf(text));
			} catch (NumberFormatException e) {
				return new LiteralNode(LiteralValue.DECIMAL, new BigDecimal(text));
			}
		}
		return new LiteralNode(LiteralValue.DECIMAL, new BigDecimal(text));
	}

	private ChildNode functionCall(String name, int position) throws ProcessingException
	{
		expect("(");
		CloneableList<ChildNode> arguments = new CloneableList<ChildNode>();
		int flags = 0;
		// && binds tighter than ||, so CAST always takes this path but CONVERT only when it has
		// arguments. For example, CAST(x AS DECIMAL(10, 2)) gives arguments x and the string
		// 'DECIMAL(10, 2)'.
		if (name.equalsIgnoreCase("CAST") || name.equalsIgnoreCase("CONVERT") && !at(")")) {
			arguments.add(expression());
			if (name.equalsIgnoreCase("CAST")) {
				expect("AS");
				StringBuilder type = new StringBuilder(identifier().toUpperCase());
				if (accept("(")) {
					type.append('(').append(integer());
					if (accept(","))
						type.append(", ").append(integer());
					type.append(')');
					expect(")");
				}
				arguments.add(new LiteralNode(LiteralValue.STRING, type.toString()));
			} else {
				while (accept(","))
					arguments.add(expression());
			}
			expect(")");
			return new FunctionDef(position, null, name.toUpperCase(), flags, arguments);
		}
		if (!accept(")")) {
			// DISTINCT sets a flag and ALL is skipped. '*' becomes a MarkerNode, as in COUNT(*).
			// Each argument is parsed with or(), so conditions are allowed.
			if (accept("DISTINCT"))
				flags |= FunctionDef.DISTINCT;
			else
				accept("ALL");
			do {
				if (at("*")) {
					advance();
					arguments.add(new MarkerNode(null));
				} else {
					arguments.add(or());
				}
			} while (accept(","));
			expect(")");
		}
		return new FunctionDef(position, null, name.toUpperCase(), flags, arguments);
	}

	/** CASE [value] WHEN a THEN b ... [ELSE c] END, as the function CASE(value?, a, b, ..., c?). */
	private ChildNode caseExpression() throws ProcessingException
	{
		int position = advance().position;
		CloneableList<ChildNode> arguments = new CloneableList<ChildNode>();
		// A value before the first WHEN makes a simple CASE whose WHEN parts are values; otherwise
		// they are conditions and the function is CASE_WHEN. For example, CASE x WHEN 1 THEN 'a'
		// ELSE 'b' END gives CASE(x, 1, 'a', 'b').
		boolean simple = !at("WHEN");
		if (simple)
			arguments.add(expression());
		if (!at("WHEN"))
			throw expected("WHEN");
		while (accept("WHEN")) {
			arguments.add(simple ? expression() : condition());
			expect("THEN");
			arguments.add(expression());
		}
		if (accept("ELSE"))
			arguments.add(expression());
		expect("END");
		return new FunctionDef(position, null, simple ? "CASE" : "CASE_WHEN", 0, arguments);
	}

	/** The node as an item of a list: an operator expression is wrapped in an ExpressionItem. */
	private static LeafNode item(ChildNode node)
	{
		// Columns, literals and parameters that are already LeafNodes are used as they are.
		return node instanceof LeafNode ? (LeafNode) node : new ExpressionItem(node);
	}
}
