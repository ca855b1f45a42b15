/*
 * Pair of two objects that sets mode 1 right after construction.
 */
package TelveTra;

public class SingleModeProcessor extends BasePair
{
	public SingleModeProcessor(Object first, Object second)
	{
		super(first, second);
		setMode(1);
	}
}
