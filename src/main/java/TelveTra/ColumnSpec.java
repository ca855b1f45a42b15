/*
 * Mutable pair of a column's name and its ColumnType, no behavior.
 */
package TelveTra;

final class ColumnSpec {
    public String name;
    public ColumnType type;

}
