/*
 * Receives text output as names, keys, values and lines, with reset, indexed set and finish.
 */
package TelveTra;

public interface ValueSink {
  public void appendText(String value);

  public void reset();

  public void writeLine(String value);

  public void setAt(int index, String buf);

  public void writeName(String name);

  public void writeValue(String value);

  public void finish();

   public void writeKey(String value);
}
