package TelveTra;

/**
 * An optional context-tagged field (a certificate's unique identifiers and extensions), kept as
 * its content octets.
 */
class TagField extends BaseCodec
{
}
