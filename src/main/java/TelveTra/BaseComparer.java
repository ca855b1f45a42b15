package TelveTra;

/**
 * Compares a column of a source with the column of the provider's table that stores it: a
 * subclass tells whether the source's values may not fit (compare gives 1), and the comparer
 * writes the type the target column must take to hold them. The multiplier is how many bytes the
 * target stores a character in.
 */
public abstract class BaseComparer
{
	protected final BaseDriver driver;
	protected final ComparerConfig types;
	protected final int multiplier;

	protected BaseComparer(BaseDriver driver, ComparerConfig types, int multiplier)
	{
		this.driver = driver;
		this.types = types;
		this.multiplier = multiplier;
	}

	/** 1 where the source's values may not fit the target column, else 0. */
	protected abstract int compare(FieldDefinition source, FieldDefinition target, int multiplier);

	public boolean fits(FieldDefinition source, FieldDefinition target)
	{
		return compare(source, target, multiplier) == 0;
	}

	/** The declaration that holds the source's values, as "VARCHAR(200)"; null where no type of the provider does. */
	public String widen(FieldDefinition source)
	{
		int size = Math.max(source.getSize(), source.getPrecision()) * multiplier;
		TypeDescriptor type = types.find(source.getType(), size);
		return type == null ? null : type.declare(size, source.getScale());
	}
}
