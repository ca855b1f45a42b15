/*
 * Declares the callbacks a producer uses to hand results to a consumer: entries, row counts, key
 * values, properties, headers, column descriptions, notes, value ranges, blobs, section markers
 * and binary data. Every method returns void, so data flows only from the caller to the sink, and
 * the interface reports nothing back.
 */
package TelveTra;

public interface ResultSink {

   public void writeEntry(String title, String value,
                          String metadata1, String metadata2);

   public void setRowCount(int value);

   public void setKeyValue(int column, String value);

   public void setProperty(String name, String value);

   public void setTriple(int column, String title, String value);

   public void addHeader(String title, String value);

   public void addColumn(String columnName, String columnKind,
                         String typeName, long sizeInBytes,
                         String scaleInfo, String alternateReference,
                         String ordinalPosition, String nullable,
                         String defaultValue, boolean autoIncremented,
                         boolean ready);

   public void addNote(String title, String body);

   public void setRange(int index, long min, long max, int size);

   public void writeBlob(byte[] staticArray, String schemaName, String constraintName,
                         String columnName, boolean[] hugeColumns);

   public void beginSection(String regionTag);

   public void endSection(int sectionHandle);

   public void writeBinary(int regionKey, long offset, int dataLength,
                           byte[] dataPayload);
}
