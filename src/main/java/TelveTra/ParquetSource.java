/*
 * Declares no members of its own; everything it offers comes from ArchiveOptions.
 */
package TelveTra;

interface ParquetSource extends ArchiveOptions {
}
