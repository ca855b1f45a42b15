/*
 * Abstract callback that receives a byte array through accept.
 */
package TelveTra;

public abstract class ByteArrayConsumer {
  public abstract void accept(byte[] result);
}
