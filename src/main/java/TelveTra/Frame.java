/*
 * Encodes a tagged frame made of a FrameHeader followed by a Base payload, with tag 48. serialize
 * writes both parts into a scratch writer, wraps them with the tag and appends the result;
 * parseContent decodes them in the same order and returns the offset reached.
 */
package TelveTra;

class Frame extends FrameBase
{
    FrameHeader header;
    Base payload;
    
    public Frame() {
        this.header = new FrameHeader();
        this.payload = new Base();
        this.tag = 48;
    }
    
    @Override
    public void serialize(final BinaryWriter binaryWriter) throws ArchiveException {
        final BinaryWriter binaryWriter2 = new BinaryWriter();
        this.header.serialize(binaryWriter2);
        this.payload.serialize(binaryWriter2);
        // Wrapping happens after both parts are written, so the tag encloses header and payload
        // together.
        binaryWriter2.wrapWithTag(this.tag);
        binaryWriter.write(binaryWriter2.toByteArray());
    }
    
    // Parsing stops early when a part is incomplete.
    @Override
    protected int parseContent(final byte[] array, final int n) {
        final int headerEnd = this.header.decode(array, n);
        if (!this.header.complete) {
            return headerEnd;
        }
        final int payloadEnd = this.payload.decode(array, headerEnd);
        if (!this.payload.complete) {
            return payloadEnd;
        }
        return this.parseTail(array, payloadEnd);
    }
}
