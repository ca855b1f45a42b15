package TelveTra;

/**
 * The trailer part of an EncodedRecord: one element of any type, kept as its tag and content.
 */
class TrailerCodec extends BaseCodec
{
}
