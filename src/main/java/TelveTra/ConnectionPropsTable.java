/*
 * Serves a read-only table named sys_connection_props that lists the connection properties of one
 * platform, read through the PropertyHeaders reader for that platform. getRows takes one of two
 * paths, chosen by the IsSessionProperty filter. The session path builds fixed-text rows holding
 * the live value of each header marked at field 13. The normal path copies header fields into
 * columns and masks secret values. Both paths return an empty list when no header reader exists
 * for the platform.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ConnectionPropsTable extends TableBase
{
  public ConnectionPropsTable() throws Exception
  {
    super("sys_connection_props");
  }

  @Override public void defineColumns() throws Exception
  {
    // The 19 columns must match the indexes that getRows fills, and columns.length is also the row
    // size, so a column added here needs a matching set call there or it stays null.
    columnCount = 19;
    extraColumns = new ExtraColumn[] {};
    columns = new ColumnInfo2[columnCount+extraColumns.length];
    columns[0] = stringColumn(0, "Name",255);
    columns[1] = stringColumn(1, "ShortDescription",2000);
    columns[2] = stringColumn(2, "Type",255);
    columns[3] = stringColumn(3, "Values",2000);
    columns[4] = stringColumn(4, "Default",2000);
    columns[5] = stringColumn(5, "Category",255);
    columns[6] = booleanColumn(6, "Required");
    columns[7] = stringColumn(7, "Value",2000);
    columns[8] = stringColumn(8, "IsSessionProperty",255);
    columns[9] = stringColumn(9, "Sensitivity",255);
    columns[10] = stringColumn(10, "PropertyName",255);
    columns[11] = intColumn(11, "Ordinal");
    columns[12] = intColumn(12, "CatOrdinal");
    columns[13] = stringColumn(13, "Hierarchy",255);
    columns[14] = booleanColumn(14, "Visible");
    columns[15] = stringColumn(15, "ETC",2000);
    // platform is an input column: its filter value selects the header set and is never written
    // into a row, so index 16 is null in every row.
    columns[16] = inputColumn(16, "platform",20);
    columns[17] = stringColumn(17,"alias",2000);
    columns[18] = booleanColumn(18, "usercredential");

    super.defineColumns();
  }

  @Override public List<Record> getRows(PlanContext pcx, RowFilter filter, PlanOptions options) throws Exception
  {
    ConnectionHolder conn = (ConnectionHolder)((SessionPlanContext)pcx).getConnection();
    List<Record> recordList = new ArrayList<Record>();

    // A missing or empty platform filter becomes jdbc.
    String platform = StringUtils2.defaultIfEmpty(getFilterValue(filter, "platform", options),"jdbc");
    // Any filter value that toBoolean does not read as true, including no value, selects the
    // normal listing below.
    boolean isSessionProperty = StringUtils2.toBoolean(getFilterValue(filter, "IsSessionProperty", options), false);
    if(isSessionProperty){
       PropertyReader HeaderReader = PropertyHeaders.read(platform);
       if(HeaderReader == null)
           return  new ArrayList<Record>();
       while(HeaderReader.next()){
           // Header field 13 marks properties kept per session; only those become rows on this
           // path.
           Boolean isHierarchyProperty = StringUtils2.toBoolean(HeaderReader.get(13), false);
           if(!isHierarchyProperty)
               continue;
           String name = HeaderReader.get(0);
           String propVal = conn.getProperty(name);
           Vector<Object>rowValues = new Vector<Object>(columns.length);
           // setSize fills every slot with null, so indexes left unset below, such as 16, read as
           // null.
           rowValues.setSize(columns.length);
           rowValues.set(0,name);
           rowValues.set(1,"This is a session property, used to save information about this connection.");
           rowValues.set(2,"String");
           rowValues.set(3,"");
           rowValues.set(4,"");
           rowValues.set(5,"");
           rowValues.set(6,"false");
           rowValues.set(7,propVal);
           rowValues.set(8, "true");
           rowValues.set(9, null);//Sensitivity
           rowValues.set(10, name);//name
           rowValues.set(11, null);//Ordinal
           rowValues.set(12, null);//CatOrdinal
           rowValues.set(13, null);//Hierarchy
           rowValues.set(14, "false");//visible
           rowValues.set(15, null);//ETC
           rowValues.set(17,"");//alias
           rowValues.set(18, "false");//credential
           MessageWrapper row = new MessageWrapper(new ParameterMap("", new RowValues(false,
               schema, rowValues, null)), true);
           recordList.add(row);
       }
       return recordList;
    }else{

        // A null result means no Visible filter, so every header passes that test.
        String[] visible = getFilterValues(filter,"Visible",options);

        PropertyReader ipHeader = PropertyHeaders.read(platform);
        if (ipHeader == null)
            return new ArrayList<Record>();
        String[] names = null;
        // For apiserver, RTK is exempt from both the hidden check and the Visible filter below.
        if (StringUtils2.equalsIgnoreCase("apiserver", platform)) {
            names = new String[]{"RTK"};
        }

        while (ipHeader.next()) {
            String name = ipHeader.get(0);
            Boolean isHierarchyProperty = StringUtils2.toBoolean(ipHeader.get(13), false);
            if (conn.isHidden(name)) {
                if (names == null || StringUtils2.indexOf(names, name) == -1)
                    continue;
            }
            String propVal;
            // Password and sensitive values show as five asterisks unless the header marks the
            // property as per-session.
            if (isHierarchyProperty || !(conn.isPassword(name) || conn.isSensitive(name))) {
                propVal = conn.getProperty(name);
            } else {
                propVal = "*****";
            }
            // The header's visibility is compared as the text true or false against the filter
            // values, so a filter of ["true"] keeps only visible headers.
            if (visible != null && StringUtils2.indexOf(visible, ipHeader.isVisible() ? "true" : "false") == -1) {
                if (names == null || StringUtils2.indexOf(names, name) == -1) {
                    continue;
                }
            }
            Vector<Object>rowValues = new Vector<Object>(columns.length);
            rowValues.setSize(columns.length);
            // Header fields are not in column order: for example, column 0 takes field 1 and
            // column 4 takes field 3.
            rowValues.set(0,ipHeader.get(1));
            rowValues.set(1,ipHeader.get(5));
            rowValues.set(2,ipHeader.get(2));
            rowValues.set(3,ipHeader.get(4));
            rowValues.set(4,ipHeader.get(3));
            rowValues.set(5,ipHeader.get(7));
            rowValues.set(6,ipHeader.get(6));
            rowValues.set(7,propVal);
            rowValues.set(8,ipHeader.get(13));
            rowValues.set(9,ipHeader.get(9));
            rowValues.set(10,name);
            String strOrdinal = ipHeader.get(10);
            // An empty ordinal becomes null, so the int column holds no value rather than an empty
            // string.
            rowValues.set(11, (StringUtils2.isEmpty(strOrdinal))?null:strOrdinal);
            String strCatOrdinal = ipHeader.get(11);
            rowValues.set(12, (StringUtils2.isEmpty(strCatOrdinal))?null:strCatOrdinal);
            rowValues.set(13, ipHeader.get(12));
            rowValues.set(14, ipHeader.get(8));
            rowValues.set(15, ipHeader.get(14));
            rowValues.set(17, ipHeader.get(15));
            rowValues.set(18, ipHeader.get(18));

            MessageWrapper row = new MessageWrapper(new ParameterMap("", new RowValues(false,
                schema, rowValues, null)), true);
            recordList.add(row);
        }


       return recordList;
    }
  }
}
