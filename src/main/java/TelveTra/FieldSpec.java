package TelveTra;

/**
 * A column (leaf) of a Parquet schema: its physical type, fixed length and decimal sizing.
 */
public class FieldSpec extends DictionaryEntry
{
	private final String physicalType;
	private final int typeLength;
	private final SizeSpec sizing;

	public FieldSpec(SchemaElement element)
	{
		super(element.name, repetitionOf(element.repetitionType), element.convertedType);
		this.physicalType = element.type;
		this.typeLength = element.typeLength;
		boolean decimal = StringUtils2.equalsIgnoreCase(element.convertedType, "DECIMAL");
		// Only a DECIMAL converted type, in any case, keeps precision and scale; any other gets 0
		// and 0.
		this.sizing = decimal ? new SizeSpec(element.precision, element.scale) : new SizeSpec(0, 0);
	}

	@Override
	public String getType()
	{
		return physicalType;
	}

	public int getTypeLength()
	{
		return typeLength;
	}

	/** Precision and scale; 0 and 0 for a column that is not a decimal. */
	public SizeSpec getSizing()
	{
		return sizing;
	}

	/** The decimal sizing, with a scale of -1 for a column that is not a decimal (read as text). */
	public SizeSpec getLogicalType()
	{
		// A scale of -1 tells a non-decimal apart from a decimal of scale 0.
		return StringUtils2.equalsIgnoreCase(getTypeName(), "DECIMAL") ? sizing : new SizeSpec(0, -1);
	}
}
