/*
 * Holds a name with an array of string values and the array's length.
 */
package TelveTra;

class NamedValues {
  public String name = "";
  public int count = 0;
  public String[] values = new String[0];

  NamedValues(String name, String[] entries) {
    this.name = name;
    count = entries.length;
    values = entries;
  }
}
