/*
 * Contract that maps a Marker2 subtype item to an integer score.
 */
package TelveTra;

public interface Scorer<T extends Marker2>
{
	int score(T item);
}
