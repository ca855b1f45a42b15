/*
 * Lists each column spec of the listing's spec as one schema row, using its name as SCHEMA_NAME,
 * the fixed values def, utf8 and utf8_general_ci for catalog, character set and collation, and a
 * null SQL_PATH.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;

final class SchemaListing extends BaseSchemaListing
{
  public SchemaListing(MetaContext info, FieldDefinition[] columns)
    throws Exception
  {
    super(info, columns);
  }

  @Override
  public PlanNode getSchemas()
    throws Exception
  {
    List<Record> records = new ArrayList<>();
    for (ColumnSpec columnSpec : getSpec().columns)
    {
      Record record = RecordFactory.create();
      record.put("CATALOG_NAME", "def");
      record.put("SCHEMA_NAME", columnSpec.name);
      record.put("DEFAULT_CHARACTER_SET_NAME", "utf8");
      record.put("DEFAULT_COLLATION_NAME", "utf8_general_ci");
      record.put("SQL_PATH", (String) null);
      records.add(record);
    }
    return new RecordListResult(session, records, spec);
  }
}
