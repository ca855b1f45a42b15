/*
 * Marker subinterface of Query that adds no members of its own.
 */
package TelveTra;

public interface QueryBase extends Query {
}
