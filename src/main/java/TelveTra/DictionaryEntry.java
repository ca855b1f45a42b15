package TelveTra;

/**
 * One node of a Parquet schema (a column or a group), made from a footer schema element.
 */
public abstract class DictionaryEntry extends SchemaContext
{
	public static abstract class Repetition
	{
		private final String text;

		Repetition(String text)
		{
			this.text = text;
		}

		@Override
		public String toString()
		{
			return text;
		}

		/**
		 * Whether a field of this repetition in a file can't be read as one of the requested
		 * repetition: REQUIRED is stricter than OPTIONAL, OPTIONAL than REPEATED.
		 */
		public boolean isIncompatibleWith(Repetition requested)
		{
			// Ranks run REQUIRED 0, OPTIONAL 1, REPEATED 2: a REPEATED file field read as OPTIONAL
			// (2 > 1) is incompatible, a REQUIRED one (0 < 1) is not.
			return rank(this) > rank(requested);
		}

		private static int rank(Repetition r)
		{
			// Anything neither Required nor Optional ranks 2, as REPEATED.
			return r instanceof Required ? 0 : r instanceof Optional ? 1 : 2;
		}
	}

	public static final class Required extends Repetition
	{
		Required()
		{
			super("REQUIRED");
		}
	}

	public static final class Optional extends Repetition
	{
		Optional()
		{
			super("OPTIONAL");
		}
	}

	public static final class Repeated extends Repetition
	{
		Repeated()
		{
			super("REPEATED");
		}
	}

	public static final Repetition REQUIRED = new Required();
	/**
	 * The OPTIONAL repetition, under the name NULLABLE.
	 */
	public static final Repetition NULLABLE = new Optional();
	public static final Repetition REPEATED = new Repeated();

	/** The repetition of a footer schema element's repetition name; none means required. */
	public static Repetition repetitionOf(String name)
	{
		// Any name but OPTIONAL or REPEATED, including an unknown one, gives REQUIRED.
		if (StringUtils2.equalsIgnoreCase(name, "OPTIONAL"))
			return NULLABLE;
		if (StringUtils2.equalsIgnoreCase(name, "REPEATED"))
			return REPEATED;
		return REQUIRED;
	}

	/** The footer's name of a repetition: REQUIRED, OPTIONAL or REPEATED. */
	public static String nameOf(Repetition r)
	{
		// No repetition gives no name.
		return r == null ? null : r.toString();
	}

	public static String textOf(Repetition r)
	{
		return nameOf(r);
	}

	private final String convertedType;

	DictionaryEntry(String name, Repetition repetition, String convertedType)
	{
		super(name, repetition);
		this.convertedType = convertedType;
	}

	/** The converted (logical) type name, as UTF8, DECIMAL, DATE, LIST; null where none. */
	public String getTypeName()
	{
		return convertedType;
	}

	public String getOriginalType()
	{
		return getTypeName();
	}

	/** The physical type name (INT32, BYTE_ARRAY...); null for a group. */
	public abstract String getType();

	public DictionaryEntry getSpec()
	{
		return this;
	}

	public Repetition getNullability()
	{
		return getRepetition();
	}

	/** Whether this is a column rather than a group. */
	public boolean isPrimitive()
	{
		// Anything that is not a GroupType counts as a column.
		return !(this instanceof GroupType);
	}

	public FieldSpec asPrimitive()
	{
		// Throws ClassCastException for a group; check isPrimitive first, as for asGroup with a
		// column.
		return (FieldSpec) this;
	}

	public GroupType asGroup()
	{
		return (GroupType) this;
	}
}
