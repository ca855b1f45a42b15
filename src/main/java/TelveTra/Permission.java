package TelveTra;

/**
 * Whether a privilege is granted: a Y/N column of MySQL's user table.
 */
enum Permission
{
	/**
	 * Declaration order gives YES ordinal 0 and NO ordinal 1.
	 */
	YES, NO
}
