/*
 * Tests whether a column list starts with a required sequence of column names, compared in order
 * and case-sensitively, with extra trailing columns allowed. matches never reads the public name,
 * limit and offset fields, and close does nothing.
 */
package TelveTra;

import java.util.ArrayList;

public class PrefixMatcher implements ClosableResource {

    private ArrayList<String> leaders = null;
    public String name = null;
    public int limit = Integer.MAX_VALUE;
    public int offset = 0;

    public PrefixMatcher() {}

    public PrefixMatcher(
        ArrayList<String> leaders,
        String name) {
        
        this.leaders = leaders;
        this.name = name;
    }

    public boolean matches(
        ArrayList<ColumnInfo> cols) {

        // Fewer columns than leaders can't match; for example, leaders [a, b] match columns [a, b,
        // c] but not [a].
        if (cols.size() < leaders.size()) {
            return false;
        }

        for (int i = 0; i < leaders.size(); i ++) {

            String requiredLeader = leaders.get(i);
            String name = cols.get(i).name;

            if (! name.equals(requiredLeader)) {
                return false;
            }
        }
        
        return true;
    }

    @Override
    public void close() throws Exception {
    }
}
