package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * The types a provider declares columns with, in the provider's order: for a java.sql.Types code
 * and a size, the first type of that code that holds the size.
 */
public class ComparerConfig
{
	private final List<TypeDescriptor> types = new ArrayList<TypeDescriptor>();

	public ComparerConfig(List<?> descriptors)
	{
		// Every descriptor must be a TypeDescriptor; anything else fails here with a
		// ClassCastException.
		for (Object descriptor : descriptors)
			types.add((TypeDescriptor) descriptor);
	}

	/**
	 * The type a column of the code and size is declared with: the first of that code whose maxSize
	 * holds the size; null where none does.
	 */
	public TypeDescriptor find(int sqlType, int size)
	{
		for (TypeDescriptor type : types)
		{
			// Order decides: a larger type listed before a smaller one of the same code is chosen
			// even for small sizes.
			if (type.sqlType == sqlType && size <= type.maxSize)
				return type;
		}
		return null;
	}
}
