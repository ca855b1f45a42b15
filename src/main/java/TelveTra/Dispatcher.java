/*
 * Contract for invoking an operation by name with an argument array.
 */
package TelveTra;

public interface Dispatcher
{
	void invoke(String name, Object[] args);
}
