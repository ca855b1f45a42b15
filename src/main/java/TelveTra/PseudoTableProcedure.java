package TelveTra;

import java.util.Vector;

/**
 * The PSEUDOTABLE procedures: a table statement run through the table's script with the method
 * that stands for it (GET select, POST insert, PUT update, DELETE delete). The table's own script
 * ("Table.rsd") is used when the catalog has one, else SYS_DATA.RSD; the script's rows are
 * emitted.
 */
abstract class PseudoTableProcedure implements Operation
{
	private final String method;

	protected PseudoTableProcedure(String method)
	{
		this.method = method;
	}

	@Override
	public void execute(InputConfig config) throws ProcessingException
	{
		String table = config.getInput("TableName");
		// Table is read only where TableName is absent (null). An empty TableName is not replaced
		// and fails below.
		if (table == null)
			table = config.getInput("Table");
		if (StringUtils.isEmpty(table))
			throw new ProcessingException("rsb:input", "The input 'TableName' is required.");
		// A table without its own Table.rsd script is run through SYS_DATA.RSD.
		String script = ScriptCatalog.defaultInstance().hasScript(table + ".rsd") ? table + ".rsd" : "SYS_DATA.RSD";
		Vector<TelveTra.Record> rows = config.callScript(script, method, config.getRecord());
		for (int i = 0; i < rows.size(); i++)
		{
			TelveTra.Record row = config.newRow();
			// Each script row is copied whole into a fresh output row, then marked included and
			// committed one at a time.
			row.reset(rows.get(i));
			row.setIncluded(true);
			config.commit();
		}
	}
}
