package TelveTra;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Records made in code as a result set: each record becomes a row of a list cursor, whose columns
 * are the items of the query given, typed as the items say (text where they say nothing), and
 * read from each record by name.
 */
final class RecordListResult extends RowListCursor
{
	RecordListResult(ConnectionHolder session, List<TelveTra.Record> records, TreeNode spec) throws Exception
	{
		// wrap is evaluated before the super call, which is why it must be static.
		super(session, spec, wrap(records));
		setReader(new PlanMetadata(describe(spec)));
		// An empty variable table means the cursor has no bound variables.
		initialize(new Hashtable<String, Variable>());
	}

	private static List<TelveTra.Record> wrap(List<TelveTra.Record> records)
	{
		List<TelveTra.Record> rows = new ArrayList<TelveTra.Record>();
		for (TelveTra.Record record : records)
		{
			// Records that are already a MessageWrapper pass through unchanged. Others are wrapped
			// so that each row can be read by name.
			rows.add(record instanceof MessageWrapper ? record : new MessageWrapper(new ParameterMap(null, record)));
		}
		return rows;
	}

	private static ColumnInfo2[] describe(TreeNode spec)
	{
		List<LeafNode> items = spec.getColumns();
		ColumnInfo2[] columns = new ColumnInfo2[items.size()];
		for (int i = 0; i < columns.length; i++)
		{
			LeafNode item = items.get(i);
			// A data type of 0 means unset. Items with it, and items that are not a NameItem,
			// become VARCHAR.
			int type = item instanceof NameItem && ((NameItem) item).getDataType() != 0 ? ((NameItem) item).getDataType() : Types.VARCHAR;
			columns[i] = new ResultColumnInfo(item.getName(), type);
		}
		return columns;
	}
}
