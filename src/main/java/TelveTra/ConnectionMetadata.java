/*
 * Declares what a connection exposes: product and version, tables, column, index and foreign-key
 * metadata, property access and configuration, and execution and translation of expressions,
 * functions and trees.
 */
package TelveTra;

import java.util.List;

public interface ConnectionMetadata {
	String getProductName();
	String getVersion();
	List<String> listTables();
	String resolveAlias(String code);
	FunctionLookup getFunctionLookup(String source);
	void configure(String key, String value) throws Exception;
	MetadataRow[] getColumns(String catalog, String schema, String tableName) throws Exception;
	MetadataRow[] getIndexes(String catalog, String schema, String tableName) throws Exception;
	ColumnInfo2[] getForeignKeys(String catalog, String schema, String tableName) throws Exception;
	Object execute(Expression expr);
	void run(FunctionImpl funcImpl);
	TranslationResult translate(TreeNode tree);
	ConnectionContext getDialect();
	/** The value of a connection property, or null where it is not set. */
	String getProperty(String name);
}
