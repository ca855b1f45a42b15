/*
 * Tests a row context and reports start and end positions.
 */
package TelveTra;

public interface Evaluable {

    public boolean accepts(RowContext context);

    public Position getStart();

    public Position getEnd();
}
