/*
 * Holds a line and column pair set at construction, with no accessors.
 */
package TelveTra;

class Position
{
  private int line = 0;
  private int column = 0;

  Position(int line, int column) {
    this.line = line;
    this.column = column;
  }

}
