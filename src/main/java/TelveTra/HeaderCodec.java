package TelveTra;

/**
 * The header part of an EncodedRecord: one element of any type, kept as its tag and content.
 */
class HeaderCodec extends BaseCodec
{
}
