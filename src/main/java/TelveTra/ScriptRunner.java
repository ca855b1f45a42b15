package TelveTra;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Runs the catalog's table scripts for the engine: a script with an input item, on a connection,
 * with the query it serves, a state store and a page provider, page after page.
 */
final class ScriptRunner
{
	/**
	 * One registry, made once, serves every run.
	 */
	private static final ClassRegistry REGISTRY = ClassRegistry.createDefault();

	private ScriptRunner()
	{
	}

	/** Runs a catalog script with an input item; returns the rows its operations emit. */
	static Vector<Record> run(ConnectionHolder connection, StateStore stateStore, String script, String method, ParameterMap input, Statement2 query) throws ProcessingException
	{
		String text = ScriptCatalog.defaultInstance().getScript(script);
		if (text == null)
		{
			throw new ProcessingException("Script", "The script '" + script + "' could not be found.");
		}
		// The caller's input map is changed: the method and the last page token stay in it after
		// the run.
		input.put("data:httpmethod", method);
		PacketQueue queue = new PacketQueue();
		RequestContext request = new RequestContext(script, REGISTRY, input, queue);
		request.setAttribute("connection", connection);
		request.setAttribute("statestore", stateStore);
		if (query != null)
		{
			request.setAttribute("query", query);
		}
		PageProvider pages = new PageProvider();
		request.setAttribute("pageprovider", pages);
		Vector<Record> rows = new Vector<Record>();
		// The script runs at least once; the first run has no page token, and each later run takes
		// the token the previous one left.
		do
		{
			if (pages.hasMorePages())
			{
				input.put("pagetoken", pages.takePageToken());
			}
			((Executable) ElementUtils.load(script, text).handler).execute(request);
			// The queue is drained after each page, so rows collect across pages in order.
			rows.addAll(queue.drain());
		}
		while (pages.hasMorePages());
		return rows;
	}

	/** A data table's columns, as SYS_TABLECOLUMNS.RSD lists them (one named column, or all for null). */
	static ColumnInfo2[] columns(ConnectionHolder connection, String catalog, String schema, String table, String column) throws ProcessingException
	{
		ParameterMap input = new ParameterMap("_input");
		input.put("TableName", table);
		List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
		for (Record row : run(connection, new StateStore(), "SYS_TABLECOLUMNS.RSD", "GET", input, null))
		{
			String name = row.get("ColumnName");
			// Rows without a ColumnName are skipped; the column name matches ignoring case.
			if (name != null && (column == null || column.equalsIgnoreCase(name)))
			{
				ResultColumnInfo info = new ResultColumnInfo(name, ColumnMetadata.sqlTypeOf(row.get("DataTypeName")));
				info.table = table;
				info.schema = schema;
				info.catalog = catalog;
				info.typeName = row.get("DataTypeName");
				// Positions are 1-based among the columns kept.
				info.index = columns.size() + 1;
				columns.add(info);
			}
		}
		// No match at all, including an unknown column of a known table, is reported as a missing
		// table.
		if (columns.isEmpty())
		{
			throw new ProcessingException("Table", "The table '" + table + "' could not be found.");
		}
		return columns.toArray(new ColumnInfo2[0]);
	}

	/** A script's text value as the column's SQL type says. */
	static Object typed(String text, int type)
	{
		if (text == null)
		{
			return null;
		}
		switch (type)
		{
			case Types.INTEGER:
				// Numbers are trimmed first; text that still is not a number throws
				// NumberFormatException.
				return Integer.valueOf(text.trim());
			case Types.BIGINT:
				return Long.valueOf(text.trim());
			case Types.REAL:
				return Float.valueOf(text.trim());
			case Types.DOUBLE:
				return Double.valueOf(text.trim());
			case Types.DECIMAL:
				return new BigDecimal(text.trim());
			case Types.BOOLEAN:
				// Only true, in any case, or 1 is true; any other text is false.
				return Boolean.valueOf(text.trim().equalsIgnoreCase("true") || text.trim().equals("1"));
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// A signed whole number such as -5 or 1000 is read as milliseconds; other text is
				// parsed as it came, untrimmed.
				return text.trim().matches("-?\\d+") ? DateValue.fromMillis(Long.parseLong(text.trim())) : DateValue.parse(text);
			default:
				return text;
		}
	}
}
