package TelveTra;

/**
 * The capabilities passed to the field visitors of a segment; the default set adds none.
 */
class DefaultCapabilities {
}
