/*
 * Enumerates clause kinds of a SQL statement, plus None and Full.
 */
package TelveTra;

public enum SqlClauseType {
	NoTableSelectListItem,
	None,
	Where,
	Join,
	Grouping,
	Having,
	OrderBy,
	Limit,
	Offset,
	SubSelect,
	Union,
	SelectListItem,
	Full
}
