package TelveTra;

/**
 * The abstract base of an extension, which ExtensionStub makes concrete. The sample calls no
 * member of it, so it declares none.
 */
public abstract class ExtensionBase
{
}
