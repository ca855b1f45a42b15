package TelveTra;

/**
 * A script element that gives context to the records read for it: a receiver reports to it.
 */
interface TagContext extends TagContainer
{
}
