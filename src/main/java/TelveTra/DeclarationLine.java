package TelveTra;

/**
 * The source line a template node was declared on.
 */
class DeclarationLine {
}
