/*
 * Encodes and incrementally parses a tag-48 structure: a page type, a data header and statistics,
 * then an optional tag-160 entry and an optional tag-161 entry, and finally a checksum. Each part
 * keeps its own complete flag, so parseContent can be called again with more bytes and resumes at
 * the first unfinished part. Whether each optional entry is present is decided once, by peeking at
 * the next tag, and remembered in firstFlagRead and secondFlagRead.
 */
package TelveTra;

class PageHeaderCodec extends FrameBase
{

  ProtocolBase pageType = new ProtocolBase();
  DataHeaderCodec dataHeader = new DataHeaderCodec();;
  CmsContentParser statistics = new CmsContentParser();

  // optional fields, detected by their tags while parsing
  PageHeaderV2Codec dataPageHeaderV2 = new PageHeaderV2Codec();
  DictionaryHeaderCodec dictionaryHeader = new DictionaryHeaderCodec();

  ChecksumCodec crc = new ChecksumCodec();

  private boolean firstFlagRead = false;
  private boolean secondFlagRead = false;

  public PageHeaderCodec()
  {
    tag = 48;
    dataPageHeaderV2.tag = 160;
    // The dictionary entry starts absent, so encode writes it only after setPresent(true).
    dictionaryHeader.setPresent(false);
  }

  public PageHeaderCodec(ContentSource input)
  {
    // Same as the default constructor, except that the statistics parser is built over the given
    // input.
    statistics = new CmsContentParser(input);
    tag = 48;
    dataPageHeaderV2.tag = 160;
    dictionaryHeader.setPresent(false);
  }

  @Override
  public void encode(BinaryWriter output) throws ArchiveException
  {
    BinaryWriter tempOut = new BinaryWriter();

    // Every encode writes page type 1, whatever value was set before.
    pageType.number = 1;
    pageType.encode(tempOut);
    dataHeader.encode(tempOut);
    statistics.encode(tempOut);

    if (dataPageHeaderV2.isPresent())
    {
      dataPageHeaderV2.setTag(160);
      dataPageHeaderV2.encode(tempOut);
    }
    if (dictionaryHeader.isPresent())
    {
      dictionaryHeader.setTag(161);
      dictionaryHeader.encode(tempOut);
    }

    crc.encode(tempOut);
    tempOut.wrapWithTag(tag);
    output.write(tempOut.toByteArray());
  }

  @Override
  protected int parseContent(byte[] input, int offset)
  {
    if (!pageType.complete)
    {
      offset = pageType.parse(input, offset);
      if (!pageType.complete) return offset;
    }

    if (!dataHeader.complete)
    {
      offset = dataHeader.parse(input, offset);
      if (!dataHeader.complete) return offset;
    }

    if (!statistics.complete)
    {
      offset = statistics.parse(input, offset);
      if (!statistics.complete) return offset;
    }
    
    if (!firstFlagRead) {
      // With no bytes left the next tag cannot be peeked, so parsing stops here and the presence
      // check is retried on the next call.
      if (offset >= input.length) { return offset; }
      readFirstOptionalFlag(input, offset);
    }
    
    // Skips the optional part both when it is absent and when an earlier call already parsed it.
    if (dataPageHeaderV2.isPresent() && !dataPageHeaderV2.complete)
    {
      offset = dataPageHeaderV2.parse(input, offset);
      if (!dataPageHeaderV2.complete) { return offset; }
    }
    
    if (!secondFlagRead) {
      if (offset >= input.length) { return offset; }
      readSecondOptionalFlag(input, offset);
    }
    
    if (dictionaryHeader.isPresent()) {
      if (!dictionaryHeader.complete) {
        offset = dictionaryHeader.parse(input, offset);
        if (!dictionaryHeader.complete) { return offset; }
      }
    }

    if (!crc.complete)
    {
      offset = crc.parse(input, offset);
      if (!crc.complete)
      {
        return offset;
      }
    }

    return completeParse(input, offset);
  }
  
  private void readFirstOptionalFlag (byte[] input, int offset) {
    int nextFlag = peekTag(input, offset);
    if (nextFlag == 160) {
      dataPageHeaderV2.setPresent(true);
    } else {
      dataPageHeaderV2.setPresent(false);
    }
    firstFlagRead = true;
  }
  
  private void readSecondOptionalFlag (byte[] input, int offset) {
    int nextFlag = peekTag(input, offset);
    if (nextFlag == 161) {
      dictionaryHeader.setPresent(true);
    } else {
      dictionaryHeader.setPresent(false);
    }
    secondFlagRead = true;
  }

}
