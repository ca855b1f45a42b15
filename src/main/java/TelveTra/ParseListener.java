/*
 * Declares the same twenty-four void signatures as ParseCallback, only in a slightly different
 * order. Neither interface extends the other, so a class that must receive both kinds of call has
 * to implement both, and a ParseCallback can't be passed where a ParseListener is expected.
 */
package TelveTra;

public interface ParseListener {
	void handle(String database, String driver, String connect, String[] executeStatements);
	void handle(String executeStatement);
	/**
	 * A bare null as the third argument after an int can't choose between this overload and the
	 * (String, int, String) one; cast it to pick one.
	 */
	void handle(String executeStatement, int type, boolean[] flags);
	void handle(String executeStatement, String prefix, String obj, boolean first, int[] range, String[] params);
	/**
	 * handleAlternate and handleAdditional share this exact parameter list; only the name tells
	 * them apart.
	 */
	void handle(String executeStatement, String prefix, boolean verb, int[] range, String[] params);
	void handle(String executeStatement, String database, String obj, boolean truncate, String[] tableName, String[] columns, int[] captureIndexes, String[] values);
	void handleAlternate(String executeStatement, String prefix, boolean verb, int[] range, String[] params);
	void handleAlternate(String executeStatement);
	void handle(String executeStatement, String prefix, int no, int length, String textEncoding);
	void handle(String executeStatement, int no, String type);
	void handleAdditional(String sourceLanguageCode, String prefix, boolean verb, int[] range, String[] params);
	void handle(String executeStatement, String prefix, long timeout, boolean deduplicateConstants, String[] fields, int[] criteriaIndexes, String[] values);
	/**
	 * Identical in parameters to the handleAlternate that follows it.
	 */
	void handle(String executeStatement, String prefix, boolean first, String[] params, int[] captureIndexes, String[] values);
	void handleAlternate(String executeStatement, String prefix, boolean first, String[] params, int[] captureIndexes, String[] values);
	void handleAlternate(String executeStatement, String prefix, String obj, boolean first, int[] range, String[] params);
	void handle(String executeStatement, String prefix, long timeout, boolean deduplicateConstants, boolean isTabTriggered, boolean isHDFSDirectoryExist, String[] fields, int[] criteriaIndexes, String[] values);
	void handle(String executeStatement, int no, String type, String defaultValue);
	/**
	 * Same parameters as the handle(String, int, String) overload; only the name differs.
	 */
	void handleAlternate(String executeStatement, int no, String type);
	void handle(String executeStatement, byte[] captureIndexes, String delims, String trailer, String prefix, boolean[] values);
	void handle(String sourceLanguageCode, String prefix, String obj, int[] range, String[] params, String[] values, String[] deletedIndexes);
	void handle(String executeStatement, String prefix);
	void handle(String executeStatement, String prefix, int no);
	void handle(String prefix, String delims, int binaryCaster, long no, byte[] bytes);
	void handle(String prefix, String delims, int type, String timeout, String with, String[] exportedFiles, String[] projection, boolean[] index);
}
