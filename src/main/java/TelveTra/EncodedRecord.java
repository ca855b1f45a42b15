package TelveTra;

 /**
  * Record frame with type code 48. It holds a header, a body and a trailer codec that are written
  * and parsed in that fixed order.
  */
 class EncodedRecord extends FrameBase {

    HeaderCodec headerCodec = new HeaderCodec();
    BodyCodec bodyCodec = new BodyCodec();
    TrailerCodec trailerCodec = new TrailerCodec();

    public EncodedRecord() {
        typeCode = 48;
    }

    /**
     * Serializes the header, body and trailer together with the type code into the given stream.
     * @param stream A BinaryWriter object.
     * @throws ArchiveException if a component cannot be serialized.
     */
    @Override
    public void serialize(BinaryWriter stream) throws ArchiveException {

        // Buffer the components until the size is known.
        BinaryWriter component = new BinaryWriter();
        // The three parts go into a scratch writer first, so the total length is known before the
        // frame header is written. The order here must match the order in parseFields.
        headerCodec.serialize(component);
        bodyCodec.serialize(component);
        trailerCodec.serialize(component);

        // Serialize the merged frames.
        component.writeHeader(typeCode);
        stream.write(component.toByteArray());

    }

    /**
     * Parses the header, body and trailer in turn, stopping at the first part that is not parsed completely.
     * @param buf A byte array containing data to deserialize.
     * @param pos The offset into the byte array to start reading.
     * @return The next offset that should be deserialized.
     */
    @Override
    protected int parseFields(byte[] buf, int pos) {
        // Each part starts where the previous one ended. The returned offset is the next unread
        // byte.
        pos = headerCodec.deserialize(buf, pos);
        // An incomplete header stops parsing here. The caller gets the offset reached so far, and
        // the later parts stay unparsed.
        if (!headerCodec.parsed) return pos;
        pos = bodyCodec.deserialize(buf, pos);
        if (!bodyCodec.parsed) return pos;
        pos = trailerCodec.deserialize(buf, pos);
        if (!trailerCodec.parsed) return pos;
        // The frame trailer is read only after all three parts have parsed completely.
        pos = parseTrailer(buf, pos);
        return pos;
    }

}
