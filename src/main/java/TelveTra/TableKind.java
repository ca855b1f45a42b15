package TelveTra;

/**
 * What a statement check makes sure a query body has: DummyTable gives a body without FROM a
 * placeholder table.
 */
public enum TableKind
{
	/**
	 * The only constant, so every check asks for a placeholder table.
	 */
	DummyTable
}
