/*
 * An abstract implementation of SourceBase with no members, left for subclasses to fill in.
 */
package TelveTra;

public abstract class AbstractSource implements SourceBase {
}
