/*
 * Coder that copies its first input to its first output in 4096-byte chunks.
 */
package TelveTra;

class StreamCopyTask extends CompressionCoder
{

  /**
   * Initializes a new instance of the StreamCopyTask class.
   */
  public StreamCopyTask()
  {
    super(0);
  }
  
  @Override
  public void run() throws ArchiveException
  {
    ByteSource input = getInput(0);
    PositionalOutput output = getOutput(0);
    byte[] buffer = new byte[4096];
    int count = 0;
    // The loop ends on any read that returns zero or less, not only at the end of the stream.
    while ((count = input.read(buffer, 0, buffer.length)) > 0)
    {
      output.write(buffer, 0, count);
    }
  }
}
