/*
 * Pairs SQL text with its parsed tree and a StatementType derived from the tree's class. create()
 * classifies through an ordered instanceof chain. If one statement class extends another,
 * whichever is tested first decides the type, and a null or unlisted node yields OTHERS. The
 * public constructor takes a type directly and leaves the tree null. All three fields are final.
 */
package TelveTra;

/**
 * 解析语句
 */
final class ParsedStatement {

    private final String sql;
    private final TreeNode statement;
    private final StatementType type;

    private ParsedStatement(String sql, StatementType type, TreeNode statement) {
        this.sql = sql;
        this.type = type;
        this.statement = statement;
    }

    /**
     * getStatement() returns null for objects built this way.
     */
    public ParsedStatement(String sql, StatementType type) {
        this(sql, type, null);
    }

    /**
     * 创建解析语句
     * @param sql SQL语句
     * @param statement 语句节点
     * @return ParsedStatement
     */
    public static ParsedStatement create(String sql, TreeNode statement) {
        StatementType type = StatementType.OTHERS;
        if (statement instanceof AlterStatement) {
            type = StatementType.ALTER;
        } else if (statement instanceof CreateUserStatement) {
            type = StatementType.CREATE_USER;
        } else if (statement instanceof CreateDatabaseStatement) {
            type = StatementType.CREATE_DATABASE;
        } else if (statement instanceof CreateTableStatement) {
            type = StatementType.CREATE_TABLE;
        } else if (statement instanceof DropStatement) {
            type = StatementType.DROP;
        } else if (statement instanceof DeleteStatement) {
            type = StatementType.DELETE;
        } else if (statement instanceof GrantStatement) {
            type = StatementType.GRANT;
        } else if (statement instanceof RevokeStatement) {
            type = StatementType.REVOKE;
        } else if (statement instanceof InsertStatement) {
            type = StatementType.INSERT;
        } else if (statement instanceof ShowStatement) {
            // Show statements are split by getShowType(): 4 gives SHOW_COLUMNS, 33 gives
            // SHOW_TABLES, and any other value gives SHOW_OTHERS.
            if (((ShowStatement) statement).getShowType() == 4) {
                type = StatementType.SHOW_COLUMNS;
            } else if (((ShowStatement) statement).getShowType() == 33) {
                type = StatementType.SHOW_TABLES;
            } else {
                type = StatementType.SHOW_OTHERS;
            }
        } else if (statement instanceof ScopeBody) {
            // Any ScopeBody is classified as SELECT. This check comes after the DDL and DML cases,
            // so those win for a class that matches both.
            type = StatementType.SELECT;
        } else if (statement instanceof SelectVariableStatement) {
            type = StatementType.SELECT_VARIABLE;
        } else if (statement instanceof SetStatement) {
            type = StatementType.SET;
        } else if (statement instanceof UpsertStatement) {
            type = StatementType.UPSERT;
        } else if (statement instanceof UpdateStatement) {
            type = StatementType.UPDATE;
        } else if (statement instanceof UseStatement) {
            type = StatementType.USE;
        } else if (statement instanceof ExecStatement) {
            // ExecStatement and CallStatement both map to EXEC, so the type alone cannot tell them
            // apart, though getStatement() still holds the node.
            type = StatementType.EXEC;
        } else if (statement instanceof CallStatement) {
            type = StatementType.EXEC;
        } else if (statement instanceof DescribeStatement) {
            type = StatementType.DESCRIBE;
        }
        return new ParsedStatement(sql, type, statement);
    }

    public String getSql() {
        return sql;
    }

    public TreeNode getStatement() {
        return statement;
    }

    public StatementType getType() {
        return type;
    }
}
