/*
 * Steps from one resolver to the next by string and resolves a named item at an index.
 */
package TelveTra;

interface Resolver {
    Resolver navigate(String data) throws ProcessingException;

    ResolvedItem resolveIndexed(String name, int index) throws ProcessingException;
}
