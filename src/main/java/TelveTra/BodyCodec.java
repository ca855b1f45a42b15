package TelveTra;

/**
 * The body part of an EncodedRecord: one element of any type, kept as its tag and content.
 */
class BodyCodec extends BaseCodec
{
}
