/*
 * Decodes and encodes a DER SEQUENCE that holds up to three optional context-tagged fields: two
 * algorithm identifiers and one mask-generation structure. decodeContents reads them in tag order
 * [0], [1], [2], and any field that is missing keeps the default set at construction. encode drops
 * the first two fields when their hash OID is the SHA-1 default and drops the third when its OID
 * is empty, so an object that still holds its defaults encodes as an empty SEQUENCE.
 */
package TelveTra;

class AlgorithmIdentifierSeq extends Asn1Structure {

  AlgorithmId algorithmIdentifier = new AlgorithmId();

  MaskGenAlgorithm parameters = new MaskGenAlgorithm();

  AlgorithmId digest = new AlgorithmId();

  public AlgorithmIdentifierSeq() {
    // 48 is 0x30, the constructed universal SEQUENCE tag. Setting the default OID here means a
    // decoded SEQUENCE with no [0] field reads back as SHA-1.
    tag = 48;

    algorithmIdentifier.algorithm.value = "1.3.14.3.2.26";
  }

  @Override
  protected void initDefaults() {}

  @Override
  protected int decodeContents(byte[] h, int off) {

    // Each field is tried only after the previous one has moved off forward, so fields must arrive
    // in order. A field that is missing or out of place leaves its default untouched and is not
    // consumed.
    if (peekTag(h, off) == 160) {
      FrameBase t = new FrameBase();
      t.setTag(160);
      off = t.decode(h, off);
      // A fresh object replaces the default before decoding, so no state from the constructor
      // carries over into the decoded value.
      algorithmIdentifier = new AlgorithmId();
      algorithmIdentifier.decode(t.content);
    }

    if (peekTag(h, off) == 161) {
      FrameBase t = new FrameBase();
      t.setTag(161);
      off = t.decode(h, off);
      parameters = new MaskGenAlgorithm();
      parameters.decode(t.content);
    }

    if (peekTag(h, off) == 162) {
      FrameBase t = new FrameBase();
      t.setTag(162);
      off = t.decode(h, off);
      digest = new AlgorithmId();
      digest.decode(t.content);
    }
    decoded = true;
    return off;
  }

  @Override
  public void encode(BinaryWriter w) throws ArchiveException {
    BinaryWriter b = new BinaryWriter();
    // SHA-1 is the default and is left out of the encoding
    if (!algorithmIdentifier.algorithm.value.equals("1.3.14.3.2.26")) {
      BinaryWriter t = new BinaryWriter();
      algorithmIdentifier.encode(t);
      t.wrapTag(160);
      b.write(t.toByteArray());
    }

    // The parameters field is judged only by its inner hash OID, so it is left out whenever that
    // OID is the SHA-1 default.
    if (!parameters.hashAlgorithm.algorithm.value.equals("1.3.14.3.2.26")) {
      BinaryWriter t = new BinaryWriter();
      parameters.encode(t);
      t.wrapTag(161);
      b.write(t.toByteArray());
    }

    // Unlike the first two fields, this one is written whenever its OID is non-empty, so a decoded
    // [2] field is written back out.
    if (!digest.algorithm.value.isEmpty()) {
      BinaryWriter t = new BinaryWriter();
      digest.encode(t);
      t.wrapTag(162);
      b.write(t.toByteArray());
    }
    
    // The outer tag is wrapped only after every field is collected, so the length it encodes
    // covers all of them.
    b.wrapTag(tag);
    w.write(b.toByteArray());
  }
}
