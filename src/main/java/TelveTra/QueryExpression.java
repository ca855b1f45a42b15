package TelveTra;

/**
 * What a connection is asked to run: SQL text, or the statement's own text where none is given,
 * and the statement.
 */
public class QueryExpression {
	private final String text;
	private final ExecuteStatement statement;

	public QueryExpression(String text, ExecuteStatement statement) {
		this.text = text;
		this.statement = statement;
	}

	public String getText() {
		// The statement's text is used only when text is null. An empty text is kept as it is.
		return text != null ? text : statement.getStatement().getText();
	}

	public ExecuteStatement getStatement() {
		return statement;
	}

	@Override
	public String toString() {
		return getText();
	}
}
