/*
 * Pairs an LZMA encoder with a fresh CodecBuffer whose properties are written from the encoder's
 * dictionary size; the encoder is either given or loaded from raw bytes.
 */
package TelveTra;

class CompressedPayload
{
	public LzmaEncoder codec = null;
	public CodecBuffer buffer = null;

	public CompressedPayload(LzmaEncoder encoder)
	{
		codec = encoder;
		buffer = new CodecBuffer();
		CodecUtil.writeProps(buffer, codec.core.state.dictSize);
	}

	public CompressedPayload(byte[] data)
	{
		codec = new LzmaEncoder();
		buffer = new CodecBuffer();
		codec.load(data);
		CodecUtil.writeProps(buffer, codec.core.state.dictSize);
	}

	public byte[] getBytes()
	{
		return codec == null ? DefaultData.EMPTY_BYTES : codec.toBytes();
	}
}
