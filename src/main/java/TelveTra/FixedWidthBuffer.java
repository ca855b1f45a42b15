/*
 * BufferBase that passes its creator and lock through and fixes its width at 4.
 */
package TelveTra;

public class FixedWidthBuffer extends BufferBase
{
  public FixedWidthBuffer(Object creator, Object lock)
  {
    super(creator, lock);
    setWidth(4);
  }
  
}
