package TelveTra;

/**
 * A constructed SET OF or SEQUENCE OF element; the work is AsnCollection's.
 */
class ConstructedType extends AsnCollection
{
}
