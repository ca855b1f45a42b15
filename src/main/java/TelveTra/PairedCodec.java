/*
 * Encodes and decodes an element with tag 48 made of two parts. Encode writes both parts into a
 * scratch writer, wraps them with the tag and appends the bytes. Decode reads the parts in order.
 */
package TelveTra;

class PairedCodec extends FrameBase {
	EncodedElement firstPart = new EncodedElement();
	EncodedElement secondPart = new EncodedElement();

	public PairedCodec() {
		tag = 48;
	}

	@Override
	public void encode(BinaryWriter buffer) {
		BinaryWriter buffer2 = new BinaryWriter();
		firstPart.encode(buffer2);
		secondPart.encode(buffer2);
		// Wrap both parts with this element's tag.
		buffer2.wrapWithTag(tag);
		buffer.writeRaw(buffer2.toByteArray());
	}

	@Override
	protected int decodeContent(byte candidate[], int offset) {
		offset = firstPart.decode(candidate, offset);
		// If a part fails to parse, the offset reached so far is returned and finishDecode is
		// never called.
		if (!firstPart.parsed) {
			return offset;
		}
		offset = secondPart.decode(candidate, offset);
		if (!secondPart.parsed) {
			return offset;
		}
		offset = finishDecode(candidate, offset);
		return offset;
	}
}
