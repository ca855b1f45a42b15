package TelveTra;

/**
 * The Thrift wire type codes under the name SchemaElement and Statistics use; see TStop.
 */
public interface FieldType extends TStop {
}
