/*
 * Holds a file path, an offset and an optional ColumnMetaData, and moves them through a
 * CompactProtocol as id-tagged fields. read() consumes field headers until the stop marker,
 * keeping ids 1 to 3 only when their wire type matches and skipping everything else. write() emits
 * the same ids in order and leaves out null fields. The metadata is nested by handing the same
 * protocol object and stream to ColumnMetaData's own read and write.
 */
package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 列块
 */
public class ColumnChunk
{
  private Boolean isSet = false;
  private static final StructDescriptor STRUCT_DESC = new StructDescriptor("ColumnChunk");
  /**
   * The last constructor argument of each descriptor is the field id that read() switches on, so
   * the two must stay in step.
   */
  private static final FieldDescriptor FILE_PATH_DESC = new FieldDescriptor("file_path", (byte)11, (short)1);
  private static final FieldDescriptor FILE_OFFSET_DESC = new FieldDescriptor("file_offset", (byte)10, (short)2);
  private static final FieldDescriptor META_DATA_DESC = new FieldDescriptor("meta_data", (byte)12, (short)3);
  public String filePath;
  public long fileOffset;
  public ColumnMetaData metaData;
  
  public ColumnChunk() {}
  
  public ColumnChunk(long fileOffset)
  {
    this();
    this.fileOffset = fileOffset;
    setIsSet(true);
  }
  
  public String getFilePath()
  {
    return this.filePath;
  }
  
  public void read(InputStream inputStream, CompactProtocol wireWriter)
    throws Exception
  {
    // reset() before the loop and restore() at the stop marker bracket this struct's fields.
    // Fields never seen keep their prior values, and a repeated id overwrites the earlier value.
    wireWriter.reset();
    for (;;) {
      TField field = wireWriter.readHeader(inputStream);
      if (field.type == TStop.STOP) {
    	  wireWriter.restore();
        return;
      }
      switch (field.id)
      {
      case 1: 
        if (field.type == TStop.STRING)
        {
          this.filePath = wireWriter.readString(inputStream);
        }
        else
        {
          // Skipping a field whose type does not match keeps the stream positioned at the next
          // header instead of failing.
          ProtocolUtil.skip(wireWriter, field.type, inputStream);
        }
        break;
      case 2: 
        if (field.type == TStop.I64)
        {
          this.fileOffset = wireWriter.readLong(inputStream);
        }
        else
        {
          ProtocolUtil.skip(wireWriter, field.type, inputStream);
        }
        break;
      case 3: 
        if (field.type == TStop.STRUCT)
        {
          this.metaData = new ColumnMetaData();
          this.metaData.read(inputStream, wireWriter);
        }
        else
        {
          ProtocolUtil.skip(wireWriter, field.type, inputStream);
        }
        break;
      default: 
        ProtocolUtil.skip(wireWriter, field.type, inputStream);
      }
    }
  }
  
  private void setIsSet(boolean isSet)
  {
    this.isSet = Boolean.valueOf(isSet);
  }
  
  private boolean hasFilePath()
  {
    return this.filePath != null;
  }
  
  private boolean hasMetaData()
  {
    return this.metaData != null;
  }
  
  public void write(CompactProtocol wireOutput, OutputStream outputStream)
    throws Exception
  {
    // fileOffset is always written, even when it is 0, while path and metadata appear only when
    // non-null. The stop marker and sync() close the struct.
    wireOutput.resetFor(STRUCT_DESC);
    if (hasFilePath())
    {
      wireOutput.writeFieldHeader(FILE_PATH_DESC, outputStream);
      wireOutput.writeString(this.filePath, outputStream);
      wireOutput.flush();
    }
    wireOutput.writeFieldHeader(FILE_OFFSET_DESC, outputStream);
    wireOutput.writeLong(this.fileOffset, outputStream);
    wireOutput.flush();
    if (hasMetaData())
    {
      wireOutput.writeFieldHeader(META_DATA_DESC, outputStream);
      this.metaData.write(wireOutput, outputStream);
      wireOutput.flush();
    }
    wireOutput.writeStop(outputStream);
    wireOutput.sync();
  }
}
