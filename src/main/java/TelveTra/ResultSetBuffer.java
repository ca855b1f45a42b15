/*
 * Fills rows through index-driven setters: setRowCount sizes the list, setCurrentRow picks an
 * entry, and the setItem methods write into that Column, doing nothing when the index is out of
 * range. config answers the TransferredHeaders query and the Response option itself and passes
 * other keys to the superclass. buildResults calls reset, which clears all of this state.
 */
package TelveTra;

import java.util.Vector;

/**
 * Holds the catalog, schema and table names, a row list and a current-row index, and forwards log,
 * error and confirm events to the SoapSink the constructor received.
 */
public class ResultSetBuffer extends SoapClientBase
{
  private SoapSink listener = null;
  private java.util.Vector pending = new Vector();

  private String tableName = null;
  private String schemaName = null;
  private String catalogName = null;

  private Vector rows = new Vector();
  /**
   * -1 means no row is selected, so the setItem methods do nothing until setCurrentRow gives a
   * valid index.
   */
  private int currentRow = -1;

  private String label = null;
  private CertificateStore cursor = null;
  private String responseBody = null;

  private ValueFormatter formatter = null;

  public ResultSetBuffer(Object obj, Object context) {
    super(obj, context);

    // Created once here with format 3 and strict mode; reset does not replace it.
    formatter = new ValueFormatter(null, context);
    formatter.setFormat(3);
    formatter.setStrict(true);

    // The listener is set only when the wrapped object is a SoapSink; otherwise events are
    // dropped.
    if(obj instanceof SoapSink)
      listener = (SoapSink)obj;
  }

  public void setTableName(String value) {
    tableName = value;
  }

  public void setSchemaName(String value) {
    schemaName = value;
  }

  public void setCatalogName(String value) {
    catalogName = value;
  }

  public void setRowCount(int counter) {
    // setSize truncates or pads with nulls, then the loop fills only the null slots with new
    // Columns. Growing from 2 to 5 keeps rows 0 and 1 and adds three; shrinking drops the tail. A
    // negative count throws ArrayIndexOutOfBoundsException.
    rows.setSize(counter);
    for(int i = 0; i < counter; i++)
      if(rows.get(i) == null)
        rows.set(i, new Column());
  }

  public void setCurrentRow(int counter) {
    // Not range-checked here; each setItem call checks the index when it is used.
    currentRow = counter;
  }

  public void setItemName(String name) {
    if((currentRow < rows.size()) && (currentRow >= 0)) {
      Column item = (Column)rows.get(currentRow);
      item.setName(name);
    }
  }

  public void setItemValue(String value) {
    if((currentRow < rows.size()) && (currentRow >= 0)) {
      Column item = (Column)rows.get(currentRow);
      item.setValue(value);
    }
  }

  public void setItemType(String format) {
    if((currentRow < rows.size()) && (currentRow >= 0)) {
      Column item = (Column)rows.get(currentRow);
      item.setType(format);
    }
  }

  public void setLabel(String value) {
    label = value;
  }

  @Override
  public void buildResults() {
    reset();
  }

  @Override
  protected String config(OptionKey key) throws ArchiveException {
    // TransferredHeaders is answered only as a query. Setting it fails the Response test and goes
    // to the superclass.
    if((key.matches("TransferredHeaders")) && (key.isQuery()))
      return getTransferredHeaders();
    else if(key.matches("Response")) {
      // A query returns the stored body, which may be null. A set stores the key's value and then
      // returns the empty string.
      if(key.isQuery())
        return responseBody;
      else
        responseBody = key.getValue();
    }
    else
      return super.config(key);

    return "";
  }

  @Override
  public void onLog(int index, String paramName, String value) {
    if(listener != null)
      listener.onLog(index, paramName, value);
  }

  @Override
  public void onError(int index, String paramName) {
    if(listener != null)
      listener.onError(index, paramName);
  }

  @Override
  public void onConfirm(String name, boolean[] blobValue) {
    if(listener != null)
      listener.onConfirm(name, blobValue);
  }

  @Override
  protected void reset() {
    // Runs the superclass reset first, then drops names, rows, label, cursor and the stored
    // response. listener and formatter are kept.
    super.reset();

    tableName = null;
    schemaName = null;
    pending = new Vector();

    catalogName = null;

    rows = new Vector();
    currentRow = -1;

    label = null;

    cursor = null;
    responseBody = null;
  }


  /**
   * One entry of rows, holding name, value and type strings; nothing in this class reads them
   * back.
   */
  class Column
  {
    private String name;
    private String value;
    private String type;

    public void setValue(String value) { this.value = value; }
    public void setName(String name) { this.name = name; }
    public void setType(String type) { this.type = type; }
  }

}
