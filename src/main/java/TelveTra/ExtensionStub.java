/*
 * Concrete subclass of ExtensionBase that declares no members of its own.
 */
package TelveTra;

public class ExtensionStub extends ExtensionBase
{
	
}
