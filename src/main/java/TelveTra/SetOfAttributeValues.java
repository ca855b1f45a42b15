/*
 * Encodes a constructed value with tag 49: it encodes each element into a scratch writer, writes
 * the tag into that writer afterwards, then copies its bytes to the output.
 */
package TelveTra;

class SetOfAttributeValues extends ConstructedType {

    public SetOfAttributeValues() {
        tag = 49;
    }

    @Override
    public void encode(BinaryWriter writer) throws ArchiveException {
        BinaryWriter value = new BinaryWriter();
        for (int i = 0; i < elements.size(); i++) {
            // Elements are checked one by one, so a bad element raises error 222 after earlier
            // ones were already encoded into the scratch writer, but nothing reaches the outer
            // writer.
            if (!(elements.get(i) instanceof BaseCodec)) {
                throw new ArchiveException(222, "Type validation error in SetOfAttributeValues.");
            }
            ((BaseCodec) elements.get(i)).encode(value);
        }
        value.writeTag(tag);
        writer.writeBytes(value.toByteArray());
    }

    @Override
    protected BaseCodec newElement() {
        return new BaseCodec();
    }
}
