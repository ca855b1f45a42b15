package TelveTra;

/**
 * A statement as a planner reads it: the name of the table it reads (null where it reads none)
 * and its query body.
 */
public interface Statement
{
	String getName();

	/**
	 * The body the planner reads for the statement.
	 */
	RowFilter getSelect();
}
