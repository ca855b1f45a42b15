package TelveTra;

import java.util.Vector;

/**
 * EXECOPERATION: runs the operation named by the Operation input, giving it the other inputs,
 * and emits its rows.
 */
class ExecOperationProcedure implements Operation
{
	@Override
	public void execute(InputConfig config) throws ProcessingException
	{
		String op = config.getInput("Operation");
		if (StringUtils.isEmpty(op))
			throw new ProcessingException("rsb:input", "The input 'Operation' is required.");
		TelveTra.Record input = new TelveTra.Record();
		TelveTra.Record all = config.getRecord();
		for (int i = 0; i < all.getColumns().size(); i++)
			if (!all.getColumns().get(i).equalsIgnoreCase("Operation"))
				input.set(all.getColumns().get(i), all.getValue(i));
		Vector<TelveTra.Record> rows = config.call(op, input);
		for (int i = 0; i < rows.size(); i++)
		{
			TelveTra.Record row = config.newRow();
			row.reset(rows.get(i));
			row.setIncluded(true);
			config.commit();
		}
	}
}
