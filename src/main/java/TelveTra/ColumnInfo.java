/*
 * Builds column descriptions from a schema element, from dictionary metadata, or from explicit
 * values, storing size, digit count and nullability as strings. Every factory ends in the private
 * constructor, which turns precision and scale into the two string fields and sets nullable by
 * matching a repetition or nullability text against the NULLABLE text.
 */
package TelveTra;

public class ColumnInfo {
  public final String name;
  public final String typeName;
  public final String size;
  public final String decimalDigits;
  public final String nullable;
  public final boolean autoIncrement;
  public final String remarks;
  /**
   * The only non-final field, so the default can be replaced after construction.
   */
  public String columnDefault;

  private ColumnInfo(String name, String columnDefault, String typeName, boolean nullable, int precision, int scale, boolean autoIncrement, String remarks) {
    this.name = name;
    this.columnDefault = columnDefault;
    this.typeName = typeName;
    this.nullable = StringUtils2.fromBoolean(nullable);
    this.autoIncrement = autoIncrement;
    this.remarks = remarks;
    // Zero becomes -1, and if either value is negative both fields become "-1". Precision 10 with
    // scale 0 gives "-1" and "-1"; precision 10 with scale 2 gives "10" and "2".
    int sizeValue = precision == 0 ? -1 : precision;
    int digitsValue = scale == 0 ? -1 : scale;
    if (sizeValue < 0 || digitsValue < 0) {
      this.size = "-1";
      this.decimalDigits = "-1";
    } else {
      this.size = StringUtils2.fromInt(sizeValue);
      this.decimalDigits = StringUtils2.fromInt(digitsValue);
    }
  }

  public static ColumnInfo fromSchemaElement(SchemaElement schemaElement, String defaultValue) {
    return new ColumnInfo(schemaElement.name, defaultValue, ArrayUtils.parquetLogicalType(schemaElement.convertedType, schemaElement.type), StringUtils2.matches(schemaElement.repetitionType, DictionaryEntry.textOf(DictionaryEntry.NULLABLE)), schemaElement.precision, schemaElement.scale, false, "");
  }

  public static ColumnInfo create(String name, String typeName, String defaultValue, boolean autoIncrement, String remarks) {
    return build(name, typeName, defaultValue, null, autoIncrement, remarks);
  }

  public static ColumnInfo createWithField(String name, String typeName, String defaultValue, SchemaElement schemaElement) {
    return build(name, typeName, defaultValue, schemaElement, false, "");
  }

  private static ColumnInfo build(String name, String typeName, String defaultValue, SchemaElement schemaElement, boolean autoIncrement, String remarks) {
    // Without a schema element the column is not nullable and precision and scale are -1, so size
    // and decimalDigits are "-1".
    return new ColumnInfo(name, defaultValue, typeName, schemaElement != null && StringUtils2.matches(schemaElement.repetitionType, DictionaryEntry.textOf(DictionaryEntry.NULLABLE)), schemaElement != null ? schemaElement.precision : -1, schemaElement != null ? schemaElement.scale : -1, autoIncrement, remarks);
  }

  public static ColumnInfo fromMetadata(DictionaryEntry entry, String defaultValue) throws ProcessingException {
    try {
      String name = entry.getName();
      SizeSpec sizeSpec = null;
      if (entry instanceof FieldSpec) {
        FieldSpec fieldSpec = (FieldSpec) entry;
        sizeSpec = fieldSpec.getSizing();
      }
      return new ColumnInfo(name, defaultValue, ArrayUtils.parquetLogicalType(entry.getTypeName(), entry.getSpec().getType()), StringUtils2.matches(entry.getNullability().toString(), DictionaryEntry.textOf(DictionaryEntry.NULLABLE)), sizeSpec != null ? sizeSpec.getPrecision() : 0, sizeSpec != null ? sizeSpec.getScale() : 0, false, "");
    } catch (Exception e) {
      throw ErrorMessages3.errorFrom(e);
    }
  }
}
