/*
 * Declares a writer that receives values one call at a time, each tagged with a name and often a
 * position index: booleans and boolean arrays, strings with optional type text, schema and table
 * records given as parallel arrays, name pairs, a long with bytes, and separate marker and end
 * calls.
 */
package TelveTra;

public interface ProtocolWriter2 {

    void writeBool(String name, boolean value);

    void writeBoolArray(String name, boolean[] values);

    void writeStringField(String name, int index, String value);

    void writeBoolArrayField(String name, int index, boolean[] values);

    void writeNamedString(String name, int index, String value);

    void writeMarker(String name);

    void writeIntString(String name, int index, String value);

    void writeTypedField(String name, int index, String value, String type);

    void writeSchemaRecord(String name, byte[] data, String first, String second, String third, boolean[] flags);

    void writeTableRecord(String name, String schema, String table, int[] types, String[] columns, String[] typeNames, String[] remarks);

    void writeNamePair(String name, String value);

    void writeEnd(String name);

    void writeLongBytes(String name, long value, byte[] data);
}
