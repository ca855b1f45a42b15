package TelveTra;

/**
 * One part of a PairedCodec: an element of any type, kept as its tag and content.
 */
class EncodedElement extends BaseCodec
{
}
