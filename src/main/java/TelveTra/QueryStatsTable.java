/*
 * Exposes query statistics as the five-column system table sys_querystats. getRows reads the Id
 * and ConnectionId filter values, fetches matching QueryStat entries from QueryStatsRegistry and
 * turns each into a row. The column order in defineColumns must match the value positions that
 * toRecord fills.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class QueryStatsTable extends TableBase {
    public QueryStatsTable() {
        super("sys_querystats");
    }

    @Override
    public void defineColumns() throws Exception {
        // With no extra columns, the columns array holds exactly the five defined below.
        this.columnCount = 5;
        this.extraColumns = new ExtraColumn[0];
        this.columns = new ColumnInfo2[columnCount + extraColumns.length];
        columns[0] = stringColumn(0, "Id", 255);
        columns[1] = stringColumn(1, "Sql", 255);
        columns[2] = dateTimeColumn(2, "StartTime");
        columns[3] = booleanColumn(3, "IsRunning");
        columns[4] = numberColumn(4, "AffectedRows");
        super.defineColumns();
    }

    @Override
    public List<Record> getRows(PlanContext context, RowFilter filter, PlanOptions options) throws Exception {
        String id = getFilterValue(filter, "Id", options);
        String cid = getFilterValue(filter, "ConnectionId", options);
        return queryRows(cid, id);
    }

    private List<Record> queryRows(String connectionId, String id) throws ProcessingException {
        List s = new ArrayList<Record>();
        QueryStat[] qs = QueryStatsRegistry.find(connectionId, id);
        for (QueryStat q : qs) {
            s.add(toRecord(q));
        }
        return s;
    }

    private Record toRecord(QueryStat q) throws ProcessingException {
        // setSize fills the vector with nulls so that positions 0 to 4 can be set directly; set on
        // an unsized Vector would throw.
        Vector vals = new Vector(columns.length);
        vals.setSize(columns.length);

        vals.set(0, q.id);
        vals.set(1, q.sql);
        // Values are stored as strings: a null start time stays null, and the boolean becomes
        // "true" or "false".
        vals.set(2, q.startTime == null ? null : q.startTime.format("yyyy-MM-dd HH:mm:ss"));
        vals.set(3, q.running ? "true" : "false");
        vals.set(4, q.affectedRows + "");
        return new MessageWrapper(new ParameterMap("", new RowValues(false, metadata, vals, null)), true);
    }
}
