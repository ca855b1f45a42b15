/*
 * Marker interface with no members that tags cipher types.
 */
package TelveTra;

public interface CipherMarker extends Marker
{
}
