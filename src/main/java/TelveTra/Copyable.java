/*
 * Declares a public clone returning Object, for types that can be copied.
 */
package TelveTra;

public interface Copyable
{
	Object clone();
}
