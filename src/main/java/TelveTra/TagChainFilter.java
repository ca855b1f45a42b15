/*
 * Encodes and decodes one framed structure: an optional element tagged 160, six required stages in
 * fixed order, and three optional trailing elements tagged 161, 162 and 163. writeTo serializes
 * the present parts into a buffer and wraps it with frameSize. decodeBytes consumes the same order
 * from a byte array and returns the offset it reached, stopping early when a stage reports itself
 * incomplete. The three checked flags keep their values between calls.
 */
package TelveTra;

class TagChainFilter extends FrameBase {
  TagReader tagReader = new TagReader(160);
  BlobColumn serialStage = new BlobColumn();
  AlgorithmStage algorithmStage = new AlgorithmStage();
  NameStage nameStage = new NameStage();
  ValidityStage validityStage = new ValidityStage();
  NameStage bufferStage = new NameStage();
  FinalStage finalStage = new FinalStage();
  TagField firstTag = new TagField();
  TagField secondTag = new TagField();
  TagField thirdTag = new TagField();
  private boolean firstTagChecked = false;
  private boolean secondTagChecked = false;
  private boolean thirdTagChecked = false;

  public TagChainFilter() {
    // frameSize 48 is the value passed to wrap on output; all three optional tags start absent
    // until decoding finds them or a caller marks them present.
    frameSize = 48;
    firstTag.setTag(161);
    secondTag.setTag(162);
    thirdTag.setTag(163);
    firstTag.setPresent(false);
    secondTag.setPresent(false);
    thirdTag.setPresent(false);
    tagReader.protocol = new ProtocolBase();
  }

  @Override
  public void writeTo(BinaryWriter writer) throws ArchiveException {
    BinaryWriter content = new BinaryWriter();
    // The 160 element is emitted only when its modified flag is set.
    if (tagReader.modified) {
      tagReader.writeTo(content);
    }
    serialStage.writeTo(content);
    algorithmStage.writeTo(content);
    nameStage.writeTo(content);
    validityStage.writeTo(content);
    bufferStage.writeTo(content);
    finalStage.writeTo(content);
    if (firstTag.isPresent()) {
      // Each tag number is set again before writing, so each optional element goes out under its
      // own number.
      firstTag.setTag(161);
      firstTag.writeTo(content);
    }
    if (secondTag.isPresent()) {
      secondTag.setTag(162);
      secondTag.writeTo(content);
    }
    if (thirdTag.isPresent()) {
      thirdTag.setTag(163);
      thirdTag.writeTo(content);
    }
    // All parts are gathered first so wrap can frame them as a whole before they reach writer.
    content.wrap(frameSize);
    writer.writeBytes(content.toBytes());
  }

  @Override
  protected int decodeBytes(byte[] data, int offset) {
    // Input that is already used up returns the offset unchanged, with no stage touched.
    if (offset >= data.length) {
      return offset;
    }
    // Only a leading 160 tag is decoded into tagReader; any other first tag sends decoding
    // straight to serialStage.
    int tag = peekTag(data, offset);
    if (tag == 160) {
      offset = tagReader.decodeStage(data, offset);
    } else if (!tagReader.complete) {
      tagReader.setComplete(false);
    }
    offset = serialStage.decodeStage(data, offset);
    // An incomplete stage stops the chain and returns its offset, so later stages never see bytes
    // meant for it.
    if (!serialStage.complete) {
      return offset;
    }
    offset = algorithmStage.decodeStage(data, offset);
    if (!algorithmStage.complete) {
      return offset;
    }
    offset = nameStage.decodeStage(data, offset);
    if (!nameStage.complete) {
      return offset;
    }
    offset = validityStage.decodeStage(data, offset);
    if (!validityStage.complete) {
      return offset;
    }
    offset = bufferStage.decodeStage(data, offset);
    if (!bufferStage.complete) {
      return offset;
    }
    offset = finalStage.decodeStage(data, offset);
    if (!finalStage.complete) {
      return offset;
    }
    // Each optional tag is probed only once; at the end of the content the rest are absent.
    if (!firstTagChecked) {
      // Running out of data before the probe hands off to decodeRest and leaves the flag unset, so
      // the probe can happen on a later call.
      if (offset >= data.length) {
        return decodeRest(data, offset);
      } else {
        checkTag161(data, offset);
      }
    }
    if (firstTag.isPresent()) {
      offset = firstTag.decodeStage(data, offset);
    }
    if (!secondTagChecked) {
      if (offset >= data.length) {
        return decodeRest(data, offset);
      } else {
        checkTag162(data, offset);
      }
    }
    if (this.secondTag.isPresent()) {
      offset = this.secondTag.decodeStage(data, offset);
    }
    if (!thirdTagChecked) {
      if (offset >= data.length) {
        return decodeRest(data, offset);
      } else {
        checkTag163(data, offset);
      }
    }
    if (thirdTag.isPresent()) {
      offset = thirdTag.decodeStage(data, offset);
    }
    offset = decodeRest(data, offset);
    return offset;
  }

  private void checkTag161(byte[] data, int offset) {
    // Peeks without consuming; only firstTag.decodeStage advances the offset afterwards.
    if (peekTag(data, offset) == 161) {
      firstTag.setPresent(true);
    }
    firstTagChecked = true;
  }

  private void checkTag162(byte[] data, int offset) {
    if (peekTag(data, offset) == 162) {
      this.secondTag.setPresent(true);
    }
    secondTagChecked = true;
  }

  private void checkTag163(byte[] data, int offset) {
    if (peekTag(data, offset) == 163) {
      thirdTag.setPresent(true);
    }
    thirdTagChecked = true;
  }
}
