package TelveTra;

import java.util.Vector;

/**
 * A provider's type catalogue: its type descriptors, looked up by java.sql.Types code.
 */
public class TypeHelper
{
	private final ComparerConfig types;

	public TypeHelper(Vector<?> descriptors)
	{
		// The catalogue is built once, when the helper is constructed.
		types = new ComparerConfig(descriptors);
	}

	public ComparerConfig getTypes()
	{
		return types;
	}
}
