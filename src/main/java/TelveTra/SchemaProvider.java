package TelveTra;

import java.util.List;

/**
 * The schemas a connection defines: their names and each one's text.
 */
public interface SchemaProvider
{
	/**
	 * Each of these names can be passed to getSchemaText.
	 */
	List<String> listSchemaNames();

	/** The text of the schema of a name; null where there is none. */
	String getSchemaText(String name) throws Exception;
}
