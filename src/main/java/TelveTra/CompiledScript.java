package TelveTra;

/**
 * A script delivered as a class instead of text; the registry knows it under category 5.
 */
interface CompiledScript extends Executable
{
}
