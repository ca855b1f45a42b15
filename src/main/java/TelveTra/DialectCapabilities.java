package TelveTra;

/**
 * What a target database supports, as a dialect reports it: transactions, MERGE, ALTER TABLE
 * and which of its changes, and the words it reserves.
 */
public class DialectCapabilities
{
	/**
	 * Transactions are assumed unless a dialect clears this; the other abilities start false.
	 */
	public boolean supportsTransactions = true;
	public boolean supportsMerge;
	/** ALTER TABLE is known. */
	public boolean alterSupported;
	/** Existing columns can be changed (type, size) or dropped. */
	public boolean columnAlterationSupported;
	public boolean addColumnSupported;
	/**
	 * Dialects may replace the list; isReserved reads it on each call.
	 */
	public String[] reservedWords = { "ADD", "ALL", "AND", "AS", "ASC", "BETWEEN", "BY", "CASE", "CREATE", "DELETE",
		"DESC", "DISTINCT", "DROP", "ELSE", "END", "EXISTS", "FROM", "GROUP", "HAVING", "IN", "INSERT", "INTO", "IS",
		"JOIN", "KEY", "LIKE", "NOT", "NULL", "ON", "OR", "ORDER", "PRIMARY", "SELECT", "SET", "TABLE", "THEN",
		"UNION", "UPDATE", "VALUES", "WHEN", "WHERE" };

	/** Whether the word is one of the reserved words, case ignored. */
	public boolean isReserved(String word)
	{
		for (String reserved : reservedWords)
		{
			// A null word matches nothing, since equalsIgnoreCase of null is false.
			if (reserved.equalsIgnoreCase(word))
				return true;
		}
		return false;
	}
}
