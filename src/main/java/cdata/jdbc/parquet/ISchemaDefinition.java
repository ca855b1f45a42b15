package cdata.jdbc.parquet;

import java.util.List;

/**
 * The schemas a program defines for the driver: their names and each one's definition text.
 */
public interface ISchemaDefinition
{
	List<String> listSchemas();

	/** The definition of the schema of a name; null where there is none. */
	String getSchema(String name) throws Exception;
}
