/*
 * Walks a nested parquet schema tree through the inherited walker and, in the overridden
 * callbacks, builds a flat list of column descriptions plus the path of each repeated record
 * group. Plain leaves become columns typed from their parquet types, and repeated primitives or
 * lists become STRING columns. Each repeated record group gets an INT32 "_id" column, and a parent
 * id column when nested, and its path is recorded before its children are visited. The children
 * are visited through addNode one level deeper, so nested groups come back through
 * addRepeatedGroup. Callers read getColumns and getGroupPaths once the walk is done.
 */
package TelveTra;

import java.util.ArrayList;

// SchemaTreeWalker variant that collects a flat list of columns and the paths of the repeated groups of a nested parquet schema
class ColumnPathCollector extends SchemaTreeWalker {
    private ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    private ArrayList<String> groupPaths = new ArrayList<String>();

    public ColumnPathCollector(String colName, boolean collectSingleGroup, int listSelectDepth, boolean distinctList) {
        super(colName, collectSingleGroup, listSelectDepth, distinctList);
    }

    @Override
    protected void addRepeatedLeaf(String field, String path, SchemaJsonConverter.TreeNode repeatedRecord) throws ProcessingException {
        // Repeated leaves are always stored as STRING whatever their element type; the cast
        // requires the node to be a LeafNode.
        addColumn(field, path, ((SchemaJsonConverter.LeafNode) repeatedRecord).field, "STRING");
    }

    @Override
    protected void addLeaf(String field, String path, SchemaJsonConverter.TreeNode leaf) throws ProcessingException {
        SchemaElement schElement = ((SchemaJsonConverter.LeafNode) leaf).field;
        addColumn(field, path, schElement, ArrayUtils.parquetLogicalType(schElement.convertedType, schElement.type));
    }

    @Override
    protected void addRepeatedGroup(String path, String field, String recordSrcPath, SchemaJsonConverter.TreeNode repeatedRecord, int selectPathDepth) throws ProcessingException {
        String repeatedRecordName = repeatedRecord.name;

        SchemaJsonConverter.TreeNode containerRecord = SchemaJsonConverter.firstLeaf(repeatedRecord);
        // A container whose single child is itself repeated is treated as a list of primitives,
        // not as a record.
        boolean isList = containerRecord.children.size() == 1 && containerRecord.children.get(0).isRepeated; // list of primitive types
        if (containerRecord.children.size() == 0 || isList) {
            // not a record type
            addRepeatedLeaf(field, recordSrcPath, containerRecord);
            // With listSelectDepth 2 and source path "a.b", this adds "a.b" as STRING plus indexed
            // columns "a.b.0" and "a.b.1" typed through addLeaf.
            if (listSelectDepth > 0)
            {
                for (int r = 0; r < listSelectDepth; r++) {
                    addLeaf(field, recordSrcPath + "." + r, containerRecord);
                }

            }
        } else {
            String groupPath = field;
            // Only a top-level group derives its path here: field "items" with record name "items"
            // gives "items.items", otherwise recordSrcPath is used; nested groups keep the field
            // passed in by the caller.
            if (selectPathDepth == 0) {
                // use the record name when it equals the field name, else the source path
                if (StringUtils2.isEqual(field, repeatedRecord.name))
                    groupPath = groupPath + "." + repeatedRecordName;
                else
                    groupPath = recordSrcPath;
            }
            addInt32Column(groupPath, "_id", "");
            // The parent link column is named path + ":_id" and reads from path + "._id"; a
            // top-level group with an empty path gets none.
            if (selectPathDepth > 0 || !StringUtils2.isEmpty(path)) {
                // id of the parent group
                addInt32Column(groupPath, path + ":_id", path + "._id");
            }
            // The group path is recorded before the children are walked, so outer groups always
            // precede their nested groups in the list.
            groupPaths.add(groupPath);

            for (int i = 0; i < containerRecord.children.size(); i++) {
                // This is recomputed for every child because a nested addRepeatedGroup call made
                // inside addNode sets the flag to false when it returns.
                isColNameGroup = StringUtils2.isEqual(groupPath, colName);

                SchemaJsonConverter.TreeNode rec = containerRecord.children.get(i);
                String recName = rec.name;
                String recPath = groupPath;
                // a nested list of groups puts its name into the path instead of the column name
                if (rec.isList && SchemaJsonConverter.firstLeaf(rec).children.size() > 0) {
                    recPath = recPath + "." + rec.name;
                    recName = "";
                }
                // The depth is increased so that a nested group skips the top-level path
                // derivation and always adds a parent id column.
                addNode(groupPath, recPath, recName, rec, selectPathDepth + 1);
                isColNameGroup = false;    // not for subnodes

            }
        }
    }

    private void addColumn(String field, String path, SchemaElement schElement, String logicalType) {
        columns.add(ColumnInfo.createWithField(path, logicalType, field, schElement));
    }


    private void addInt32Column(String path, String field, String sourceField) throws ProcessingException {
        // Id columns carry no SchemaElement, unlike the columns built by addColumn.
        columns.add(ColumnInfo.create(field, "INT32", path, true, sourceField));
    }

    public ArrayList<ColumnInfo> getColumns() {
        return columns;
    }

    public ArrayList<String> getGroupPaths() {
        return groupPaths;
    }

}
