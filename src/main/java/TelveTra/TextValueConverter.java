package TelveTra;

/**
 * Turns the text a cursor reads for a column into the java.sql.Types type a reader asks for (a
 * number to the scale given, -1: as it is). Empty text is a null for every type but text.
 */
class TextValueConverter
{
	private final SqlTypeCaster caster = new SqlTypeCaster();

	public Object convert(String text, int jdbcType, int scale) throws Exception
	{
		if (text == null)
			return null;
		switch (jdbcType)
		{
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.NCHAR:
		case java.sql.Types.NVARCHAR:
		case java.sql.Types.LONGNVARCHAR:
		case java.sql.Types.CLOB:
			// Text types keep the text exactly as given, empty or blank included.
			return text;
		default:
			// Blank text made of white space only is null too, not just empty text.
			return text.trim().length() == 0 ? null : caster.convert(text, jdbcType, scale, null);
		}
	}
}
