/*
 * Adds nothing to CatalogWriter; it is the same contract under another name.
 */
package TelveTra;

public interface CatalogEvents extends CatalogWriter {
}
