package TelveTra;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream over a RandomAccessFile, so callers can seek and read the length while writing.
 */
class RandomAccessFileOutputStream extends OutputStream
{
  private RandomAccessFile f = null;

  /**
   * Creates the new output stream using the defined file.
   * @param name File name
   * @param append Sets, whether data should be appended to the file.
   * @throws IOException
   */
  public RandomAccessFileOutputStream(String name, boolean append) throws IOException
  {
    // An existing file is either recreated empty or opened at its end, depending on append.
    File file = new File(name);
    
    if (!file.exists())
    {
      if (!file.createNewFile()) throw new IOException("Failed to create file.");
      f = new RandomAccessFile(name, "rw");
    }
    else
    {
      if (!append)
      {
        // The file is deleted and recreated, so a non-append open never keeps old bytes past the
        // new data.
        if (!file.delete()) throw new IOException("Failed to delete old file.");
        if (!file.createNewFile()) throw new IOException("Failed to create file.");
        f = new RandomAccessFile(name, "rw");
      }
      else
      {
        f = new RandomAccessFile(name, "rw");
        // Positions the cursor at the current end so writes append.
        seek(length());
      }
    }
  }

  /**
   * Writes a single byte to the file.
   * @param b The byte to write.
   * @throws IOException
   */
  @Override
  public void write(int b) throws IOException
  {
    // Masks to the low 8 bits, as OutputStream.write(int) requires.
    write(new byte[] { (byte) (b & 0xff) }, 0, 1);
  }

  /**
   * Writes a part of the data to the file.
   * @param b The data to write.
   * @param off The position in the data to start writing.
   * @param len The number of bytes to be written.
   * @throws IOException
   */
  @Override
  public void write(byte b[], int off, int len) throws IOException
  {
    if (f == null) throw new IOException("The file is closed.");
    f.write(b, off, len);
  }

  /**
   * Closes the stream by freeing up the file.
   * @throws IOException
   */
  @Override
  public void close() throws IOException
  {
    // Close can be called more than once; later writes and seeks then throw IOException.
    if (f != null) 
    {
      f.close();
      f = null;
    }
  }
  
  /**
   * Sets the position of the stream cursor.
   * @param pos The position, in bytes, at which to seek, measured from the beginning of the file.
   */
  public void seek(long pos) throws IOException
  {
    if (f == null) throw new IOException("The file is closed.");
    f.seek(pos);
  }
  
  /**
   * Returns the length of the stream in bytes.
   * @return The length of the stream in bytes.
   */
  public long length() throws IOException
  {
    if (f == null) throw new IOException("The file is closed.");
    return f.length();
  }

}
