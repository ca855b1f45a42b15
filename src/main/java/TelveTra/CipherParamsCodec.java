/*
 * Encodes and incrementally parses a tag-48 structure made of an object identifier, a
 * context-tagged content (tag 160) whose adapter is chosen by that identifier, and an optional
 * tag-49 attribute set. Parsing returns early with the current offset whenever a part is
 * incomplete, and it detects the optional set once by peeking at the next tag.
 */
package TelveTra;

class CipherParamsCodec extends FrameBase 
{ 
  ObjectIdCodec algorithm = new ObjectIdCodec();
  
  ExplicitContentCodec cipher = new ExplicitContentCodec(160);
  
  // optional, tag 49
  AttributeSetCodec iv = new AttributeSetCodec();

  private boolean flagRead = false;
  
  public CipherParamsCodec() {
    tag = 48;
  }
  
  @Override
  public void encode(BinaryWriter output) throws ArchiveException {
    BinaryWriter tempOut = new BinaryWriter();
    
    algorithm.encode(tempOut);
    cipher.encode(tempOut);

    if (iv.isPresent()) {
      // The tag is set just before writing, so the optional set is always emitted with tag 49.
      iv.setTag(49);
      iv.encode(tempOut);
    }
    
    tempOut.wrapWithTag(tag);
    output.write(tempOut.toByteArray());
  }

  @Override
  protected int parseContent(byte[] buf, int offset)
  {
    offset = algorithm.parse(buf, offset);
    if (!algorithm.complete) { return offset; }
    
    Object value; 
    
    if (algorithm.oid.equals("1.2.840.113549.1.12.10.1.2")) {
      offset = cipher.parseWith(buf, offset, new SimpleAdapter());
      if (!cipher.complete) { return offset; }
    } else if (algorithm.oid.equals("1.2.840.113549.1.12.10.1.3")) {
      offset = cipher.parseWith(buf, offset, new CertBagAdapter());
      if (!cipher.complete) { return offset; }      
    } else if (algorithm.oid.equals("1.2.840.113549.1.12.10.1.1")) {
      offset = cipher.parseWith(buf, offset, new KeyBagAdapter());
      if (!cipher.complete) { return offset; }
    } else {
      // Any other identifier is an error, so only these three content kinds can be parsed.
      throw new ArchiveException(224, "Unrecognized Content-Type object identifier " + algorithm.oid); 
    }
    
    // Presence of the optional set is checked only while bytes remain; at the end of the buffer
    // the presence flag is left as it was.
    if (offset < buf.length)
    {
      if (!flagRead) {
        readFlag(buf, offset);
      }
      
      if (iv.isPresent()) {
        offset = iv.parse(buf, offset);
      }
    }
    
    return completeParse(buf, offset);
  }
  
  private void readFlag (byte[] input, int offset) {
    int nextFlag = peekTag(input, offset);
    if (nextFlag == 49) {
      iv.setPresent(true);
    } else {
      iv.setPresent(false);
    }
    flagRead = true;
  }
}
