/*
 * Adapts an ISchemaDefinition to SchemaProvider by forwarding schema listing and lookup; a null
 * definition yields an empty name list and null schema text instead of an exception.
 */
package TelveTra;

import cdata.jdbc.parquet.ISchemaDefinition;

import java.util.ArrayList;
import java.util.List;

public class SchemaDefinitionAdapter implements SchemaProvider
{
	private ISchemaDefinition schemaDefinition;

	public SchemaDefinitionAdapter(ISchemaDefinition schemaDefinition) {
		this.schemaDefinition = schemaDefinition;
	}

	@Override
	public List<String> listSchemaNames() {

		if(schemaDefinition == null){
			return new ArrayList<String>();
		}
		
		return schemaDefinition.listSchemas();
	}

	@Override
	public String getSchemaText(String name) throws Exception{
		if(schemaDefinition == null){
			return null;
		}
		
		return schemaDefinition.getSchema(name);
	}
}
