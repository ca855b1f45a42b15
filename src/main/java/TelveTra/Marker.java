/*
 * Empty interface declaring no methods; implementers gain only the type.
 */
package TelveTra;

public interface Marker
{
}
