/*
 * Casts a value to a stream: a java.sql.Blob becomes its binary stream, null stays null, and any
 * other value is returned unchanged.
 */
package TelveTra;

import java.sql.Blob;

/**
 * Converts a blob reference to its binary stream.
 */
class BlobToStreamConverter implements ValueCaster {
  @Override
  public Object convert(final Object resolvedValue, final ConversionContext ctx) throws Exception {
    if (resolvedValue == null) {
      return null; // no conversion needed
    }
    try {
      if (resolvedValue instanceof Blob) {
        return ((Blob) resolvedValue).getBinaryStream();
      } else {
        return resolvedValue;
      }
    } catch (final Exception ex) {
      // A failure from getBinaryStream, such as a SQLException, is rethrown with only its message,
      // so the cause object is not passed on.
      throw new ProcessingException("Blob2BinaryStreamCast", ex.getMessage());
    }
  }
}
