package TelveTra;

/**
 * A type of a provider's database as a column of a new table is declared with it: the java.sql.Types
 * code it stores (sqlType, or targetType where it stands in for a longer value of that type), its
 * largest size, and createFormat, whose {0} and {1} take the length or precision and the scale.
 */
public class TypeDescriptor
{
	public String typeName;
	public int sqlType;
	/** The java.sql.Types code the column reads back as, where it differs from sqlType; 0 if not. */
	public int targetType;
	public int maxSize;
	public String createFormat;
	public String createParams;
	public String localTypeName;
	public boolean ignoreLength;
	public boolean ignorePrecision;
	public String defaultPrecision;
	public String defaultScale;

	/** The declaration of a column of this type with the given size and scale. */
	public String declare(int size, int scale)
	{
		// A format without placeholders is returned as it is, ignoring size and scale.
		if (createFormat.indexOf('{') < 0)
			return createFormat;
		// Without ignoreLength the size is used as given. Otherwise a size of 0 or less gives
		// defaultPrecision, with maxSize as fallback; with ignorePrecision too, it is empty.
		String length = !ignoreLength ? String.valueOf(size)
				: !ignorePrecision ? String.valueOf(size > 0 ? size : StringUtils2.toInt(defaultPrecision, maxSize)) : "";
		// Without defaultScale, a negative scale becomes 0: -3 gives "0". With defaultScale, a
		// scale of 0 or less takes the default.
		String places = defaultScale == null ? String.valueOf(Math.max(scale, 0)) : String.valueOf(scale > 0 ? scale : StringUtils2.toInt(defaultScale, 0));
		return createFormat.replace("{0}", length).replace("{1}", places);
	}
}
