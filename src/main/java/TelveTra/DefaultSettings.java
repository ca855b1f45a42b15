/*
 * Declares an ArchiveItem subtype that adds no members of its own.
 */
package TelveTra;

public class DefaultSettings extends ArchiveItem {
}
