package TelveTra;

/**
 * Holds a labelled value, and initialize runs on every read.
 */
class ResultHolder
{
  private ResultValue value;
  private String label;

  public ResultHolder(String label) {
   this.label = label;
  }

  // Called before the value is returned; does nothing here.
  public void initialize(ResultValue value, String label) {
  }

  public void setValue(ResultValue value) {
    this.value = value;
  }

  public ResultValue getValue() {
    initialize(value, label);
    return value;
  }
}
