package TelveTra;

/**
 * The session a data-source context belongs to, if any.
 */
interface Session
{
}
