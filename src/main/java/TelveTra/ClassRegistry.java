package TelveTra;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The names scripts use for classes: each op name an rsb:push or rsb:call names, and each
 * formatter name, with its category (see ClassEntry). Names compare ignoring case. The standard
 * table names classes by class name, so an operation whose class is not in the build is reported
 * as not found. Other operation names are asked of ProcedureClassRegistry, which knows the
 * COREOPS procedures ("COREOPS.ListIndexes", the alias of coreListIndexes).
 */
class ClassRegistry
{
	private final Hashtable<String, Object> entries = new Hashtable<String, Object>();

	/** The table of the operations and formatters of this driver. */
	public static ClassRegistry createDefault()
	{
		ClassRegistry r = new ClassRegistry();
		r.register("parquetadoListTables", 1, "ParquetTableLister");
		r.register("parquetadoListColumns", 1, "MetadataCommand");
		r.register("parquetadoListData", 1, "ListDataOperation");
		r.register("parquetadoDropTable", 1, "DropTableAction");
		r.register("parquetadoCreateParquet", 1, "ParquetWriteCommand");
		r.register("utiladoCloudOAuth", 1, "CloudOAuthOperation");
		r.register("parquetadoTestConnection", 1, "TestConnectionOperation");
		r.register("parquetadoCreateTable", 1, "CreateTableOperation");
		r.register("parquetadoCloseResultSet", 1, "CloseResultSetOperation");
		String f = "rssbus.formatters.";
		r.register(f + "coalesce", 2, "CoalesceFunction");
		r.register(f + "condition", 2, "ConditionFunction");
		r.register(f + "datefromparts", 2, "DateFromPartsFunction2");
		r.register(f + "datepart", 2, "DatePartFunction");
		r.register(f + "dayofweek", 2, "DayOfWeekFunction");
		r.register(f + "emptyifnull", 2, "EmptyIfNullFunction");
		r.register(f + "endofmonth", 2, "EndOfMonthFunction");
		r.register(f + "escape", 2, "EscapeFunction");
		r.register(f + "exp", 2, "ExpFunction");
		r.register(f + "fileextension", 2, "FileExtensionFunction");
		r.register(f + "filename", 2, "FileNameFunction");
		r.register(f + "if", 2, "IfFunction");
		r.register(f + "isuri", 2, "IfFunction2");
		r.register(f + "timestampfromparts", 2, "TimestampBuilderFunction");
		return r;
	}

	private static String key(String name, int category)
	{
		// Names are lowercased and prefixed with the category, so one name can map to different
		// classes in different categories.
		return category + ":" + name.toLowerCase();
	}

	public void register(String name, int category, Class type)
	{
		entries.put(key(name, category), new ClassEntry(name, category, type));
	}

	/** Registers a class of package TelveTra by its simple name, found when first looked up. */
	public void register(String name, int category, String className)
	{
		entries.put(key(name, category), className);
	}

	/** The entry of a name in a category, or null when the name is not known there. */
	public ClassEntry lookup(String name, int category) throws ProcessingException
	{
		if (name == null)
			return null;
		Object entry = entries.get(key(name, category));
		// A class name not yet loaded.
		if (entry instanceof String)
		{
			// Looked up in this class's package, so className is a simple name.
			Class type = ProcedureLoader.load(ClassRegistry.class.getPackage().getName() + "." + entry);
			entry = new ClassEntry(name, category, type);
			// Only a found class is cached. A missing one yields an entry with a null type and is
			// tried again on the next lookup.
			if (type != null)
				entries.put(key(name, category), entry);
		}
		// Registered names never reach this fallback, even when their class is missing, because
		// entry is then not null.
		if (entry == null && category == 1)
		{
			Class type = ProcedureClassRegistry.getInstance().getProcedureClass(name.toUpperCase(Locale.ROOT));
			// A procedure class that is not an Operation counts as not found. Nothing found here
			// is cached.
			if (type != null && Operation.class.isAssignableFrom(type))
				entry = new ClassEntry(name, category, type);
		}
		return (ClassEntry) entry;
	}
}
