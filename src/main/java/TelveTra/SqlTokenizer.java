package TelveTra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits SQL text into tokens: words, quoted identifiers ([x], "x", `x`), strings ('x', with ''
 * for a quote), numbers, parameters (?, @name, :name) and symbols. Comments (-- and /* *&#47;) are
 * skipped. Each token knows where it began.
 */
public final class SqlTokenizer
{
	/**
	 * END closes every token list, so a reader never runs past the last token.
	 */
	public enum Kind { WORD, QUOTED, STRING, NUMBER, PARAMETER, SYMBOL, END }

	/** One token of the text. */
	public static final class Token
	{
		public final Kind kind;
		public final String text;
		/**
		 * Offset in the text of the token's first character (the opening quote for a quoted one).
		 */
		public final int position;

		Token(Kind kind, String text, int position)
		{
			this.kind = kind;
			this.text = text;
			this.position = position;
		}

		/** True for the unquoted word given, ignoring case. */
		public boolean is(String word)
		{
			// QUOTED and STRING tokens never match, so [select] or 'select' is never taken as the
			// keyword.
			return (kind == Kind.WORD || kind == Kind.SYMBOL) && text.equalsIgnoreCase(word);
		}

		@Override
		public String toString()
		{
			return kind == Kind.END ? "end of text" : text;
		}
	}

	/**
	 * The words that SqlWriter.quoteIdentifier brackets even when they are plain words.
	 */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
		"BY", "HAVING", "ORDER", "LIMIT", "OFFSET", "UNION", "INTERSECT", "EXCEPT", "ALL", "DISTINCT", "AS", "ON",
		"JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "NATURAL", "AND", "OR", "NOT", "IN", "IS", "NULL",
		"LIKE", "BETWEEN", "EXISTS", "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "CREATE", "DROP", "TABLE",
		"ASC", "DESC", "CASE", "WHEN", "THEN", "ELSE", "END", "TOP", "FETCH", "NULLS", "COLLATE", "USING"));

	private final String sql;
	private int pos;

	public SqlTokenizer(String sql)
	{
		this.sql = sql;
	}

	/** The parser whose input this cursor reads, or null. */
	private SqlParser owner;

	/** A cursor over the text from an offset; what it consumes, the parser that made it goes past too. */
	SqlTokenizer(String sql, int start, SqlParser owner)
	{
		this.sql = sql;
		this.pos = start;
		this.owner = owner;
	}

	/**
	 * Consumes the keyword (case ignored) where the text at the cursor starts with it and no word
	 * character follows a keyword that ends in one; false, consuming nothing, where it does not.
	 */
	public boolean matchKeyword(String keyword) throws ProcessingException
	{
		// The mark is taken before blanks are skipped, so a failed match also gives back the
		// blanks and comments it passed.
		int mark = pos;
		skipBlanks();
		String word = keyword == null ? "" : keyword.trim();
		int end = pos + word.length();
		if (word.isEmpty() || !sql.regionMatches(true, pos, word, 0, word.length())
			|| (isWordChar(word.charAt(word.length() - 1)) && end < sql.length() && isWordChar(sql.charAt(end)))) {
			pos = mark;
			return false;
		}
		pos = end;
		// The owning parser is moved to the same offset, so it reads on after the keyword.
		if (owner != null)
			owner.skipTo(pos);
		return true;
	}

	/** True for the words that cannot be a bare alias or name. */
	public static boolean isReserved(String word)
	{
		// Upper-cased first, so "select" and "Select" are reserved as well.
		return RESERVED.contains(word.toUpperCase());
	}

	/** All the tokens of the text, ending with an END token. */
	public List<Token> tokenize() throws ProcessingException
	{
		List<Token> tokens = new ArrayList<Token>();
		Token token;
		// do-while, so an empty or blank text still gives one END token.
		do {
			token = next();
			tokens.add(token);
		} while (token.kind != Kind.END);
		return tokens;
	}

	/**
	 * Reads one token at pos: END at the end of the text, and an error for a character no token
	 * starts with.
	 */
	private Token next() throws ProcessingException
	{
		skipBlanks();
		if (pos >= sql.length())
			return new Token(Kind.END, "", pos);
		int start = pos;
		char c = sql.charAt(pos);
		// '#' starts a word, so #tmp is one WORD.
		if (Character.isLetter(c) || c == '_' || c == '#') {
			while (pos < sql.length() && isWordChar(sql.charAt(pos)))
				pos++;
			return new Token(Kind.WORD, sql.substring(start, pos), start);
		}
		// A dot followed by a digit starts a number (.5); any other dot is a symbol.
		if (Character.isDigit(c) || (c == '.' && pos + 1 < sql.length() && Character.isDigit(sql.charAt(pos + 1))))
			return number(start);
		switch (c) {
		case '\'':
			return new Token(Kind.STRING, quoted('\'', '\''), start);
		case '"':
			return new Token(Kind.QUOTED, quoted('"', '"'), start);
		case '`':
			return new Token(Kind.QUOTED, quoted('`', '`'), start);
		case '[':
			return new Token(Kind.QUOTED, quoted('[', ']'), start);
		case '?':
			pos++;
			return new Token(Kind.PARAMETER, "?", start);
		case '@':
		case ':':
			// '@' or ':' must be followed by a word character or '@'; later '@'s are kept, so
			// @@ROWCOUNT is one parameter. A lone ':' or '@' falls through to the symbols and
			// throws.
			if (pos + 1 < sql.length() && (isWordChar(sql.charAt(pos + 1)) || sql.charAt(pos + 1) == '@')) {
				pos++;
				while (pos < sql.length() && (isWordChar(sql.charAt(pos)) || sql.charAt(pos) == '@'))
					pos++;
				return new Token(Kind.PARAMETER, sql.substring(start, pos), start);
			}
			break;
		default:
			break;
		}
		// Two-character symbols are tried before single ones, so "<=" is not read as "<" then "=".
		for (String symbol : new String[] { "<>", "<=", ">=", "!=", "||" }) {
			if (sql.startsWith(symbol, pos)) {
				pos += 2;
				return new Token(Kind.SYMBOL, symbol, start);
			}
		}
		if ("(),.;=<>+-*/%".indexOf(c) >= 0) {
			pos++;
			return new Token(Kind.SYMBOL, String.valueOf(c), start);
		}
		throw SqlParser.error("Unexpected character '" + c + "'", sql, start);
	}

	private static boolean isWordChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
	}

	/**
	 * Digits, an optional fraction and an optional exponent; start may be a leading dot.
	 */
	private Token number(int start)
	{
		while (pos < sql.length() && Character.isDigit(sql.charAt(pos)))
			pos++;
		if (pos < sql.length() && sql.charAt(pos) == '.') {
			pos++;
			while (pos < sql.length() && Character.isDigit(sql.charAt(pos)))
				pos++;
		}
		// The exponent counts only when digits follow: "1e5" is one number, but "1ex" gives "1"
		// and the word "ex".
		if (pos < sql.length() && (sql.charAt(pos) == 'e' || sql.charAt(pos) == 'E')) {
			int mark = pos++;
			if (pos < sql.length() && (sql.charAt(pos) == '+' || sql.charAt(pos) == '-'))
				pos++;
			if (pos < sql.length() && Character.isDigit(sql.charAt(pos))) {
				while (pos < sql.length() && Character.isDigit(sql.charAt(pos)))
					pos++;
			} else {
				pos = mark;
			}
		}
		return new Token(Kind.NUMBER, sql.substring(start, pos), start);
	}

	/** Reads up to the closing quote; a doubled closing quote stands for one. */
	private String quoted(char open, char close) throws ProcessingException
	{
		int start = pos++;
		StringBuilder sb = new StringBuilder();
		while (pos < sql.length()) {
			char c = sql.charAt(pos++);
			if (c == close) {
				// A doubled closing quote is one character: 'it''s' gives it's and [a]]b] gives
				// a]b.
				if (pos < sql.length() && sql.charAt(pos) == close) {
					sb.append(close);
					pos++;
					continue;
				}
				return sb.toString();
			}
			sb.append(c);
		}
		// An unclosed quote is reported at its opening quote.
		throw SqlParser.error("Unterminated " + (open == '\'' ? "string" : "quoted identifier"), sql, start);
	}

	private void skipBlanks() throws ProcessingException
	{
		while (pos < sql.length()) {
			char c = sql.charAt(pos);
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (sql.startsWith("--", pos)) {
				// A -- comment runs to the newline, which the whitespace step then skips; at the
				// end of the text it just ends.
				while (pos < sql.length() && sql.charAt(pos) != '\n')
					pos++;
			} else if (sql.startsWith("/*", pos)) {
				int end = sql.indexOf("*/", pos + 2);
				if (end < 0)
					throw SqlParser.error("Unterminated comment", sql, pos);
				pos = end + 2;
			} else {
				return;
			}
		}
	}
}
