package TelveTra;

/**
 * Walks a file's schema for its table names only: the main table and the path of each repeated
 * group, with no table asked for.
 */
class ColumnNamePlanner extends ColumnPathCollector
{
	ColumnNamePlanner()
	{
		// The collector's settings are fixed here; the planner takes none of its own.
		super(null, false, 0, false);
	}
}
