package TelveTra;

/**
 * Marks a handler whose element is a block: it runs its own child elements (rsb:render,
 * rsb:match), rather than being a single step.
 */
interface Closeable
{
}
