package TelveTra;

/**
 * The names of the engine options that the parts read from the connection and the provider settings.
 */
public final class Expression
{
	public static final String AllowDateLiterals = "AllowDateLiterals";

	public static final String AllowEvaluateCriteria = "AllowEvaluateCriteria";

	public static final String BatchOperationMode = "BatchOperationMode";

	public static final String BinaryDataOperation = "BinaryDataOperation";

	public static final String CustomizedProcedureParameters = "CustomizedProcedureParameters";

	public static final String CustomizedProcedures = "CustomizedProcedures";

	public static final String CustomizedSysCatalogs = "CustomizedSysCatalogs";

	public static final String CustomizedSysTableColumns = "CustomizedSysTableColumns";

	public static final String DeleteOptimizationBehavior = "DeleteOptimizationBehavior";

	public static final String EnableCachedQueryMetadata = "EnableCachedQueryMetadata";

	public static final String ExpandAsteriskColumn = "ExpandAsteriskColumn";

	public static final String ExpandCatalogSchemas = "ExpandCatalogSchemas";

	public static final String FlexibleSchema = "FlexibleSchema";

	public static final String MaximumRequestRetries = "MaximumRequestRetries";

	public static final String RetryWaitTime = "RetryWaitTime";

	public static final String SQLCapabilityCriteria = "SQLCapabilityCriteria";

	public static final String SQLDialectCustomCompareOp = "SQLDialectCustomCompareOp";

	public static final String SortProcedures = "SortProcedures";

	public static final String SortTables = "SortTables";

	public static final String SourceResolvesAliases = "SourceResolvesAliases";

	public static final String SourceResolvesConstantColumns = "SourceResolvesConstantColumns";

	public static final String SourceResolvesFunctions = "SourceResolvesFunctions";

	public static final String SupportDeleteAll = "SupportDeleteAll";

	public static final String SupportNoTableQuery = "SupportNoTableQuery";

	public static final String UseInternalName = "UseInternalName";

	public static final String UseRSBTime = "UseRSBTime";

	private Expression()
	{
	}
}
