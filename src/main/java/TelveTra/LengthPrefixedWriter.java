/*
 * Frame with tag 12 whose encode writes its value through the writer's writeValue under that tag.
 */
package TelveTra;

class LengthPrefixedWriter extends FrameBase 
{ 
  public LengthPrefixedWriter()
  {
    tag = 12;
  }
  
  @Override
  public void encode(BinaryWriter output) throws ArchiveException {
    output.writeValue(value, tag); 
  }
}
