package TelveTra;

/**
 * A node on the path from the schema root to a column, as the record assembly sees it: its name
 * and its schema type.
 */
interface PathNode
{
	String getName();

	DictionaryEntry getType();
}
