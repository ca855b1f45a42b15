package TelveTra;

import java.util.ArrayList;

public class TableQueryBuilder extends SchemaJsonConverter {
	private String tableName;
	private String fileName;

	public TableQueryBuilder(int suppressPrivateData, boolean sensitive)
		throws ProcessingException
	{
		this(null, suppressPrivateData, sensitive);
	}

	public TableQueryBuilder(InputConfig inputData, int suppressPrivateData, boolean sensitive)
		throws ProcessingException
	{
		super(inputData, suppressPrivateData, sensitive);
		if (inputData != null) {
			// Retrieve table name.
			this.tableName = StringUtils2.coalesce(inputData.getInput("table"), inputData.getInput("TableName"));
			// Determine typed path (if needed).
			TelveTra.Record typeref = PathResolver.resolve(inputData, this.tableName, true);
			// Grab filename (if possible).
			this.fileName = typeref.get("other:fileName");
		}
	}

	// Return list of columns with which the resultset containing nested elements can query.
	@Override
	public ArrayList<ColumnInfo> plan(ArrayList<ColumnChunk> instanceId, FileMetaData arrays, String rowSetInfo)
		throws ProcessingException
	{
		ColumnPathCollector plan = buildPlan(arrays, rowSetInfo, false);
		return plan.getColumns();
	}

	// Return list of column names which resultset can provide.
	public ArrayList<String> collectNames(FileMetaData arrays, String rowSetInfo)
		throws ProcessingException
	{
		ColumnPathCollector plan = buildPlan(arrays, rowSetInfo, true);
		return plan.getGroupPaths();
	}

	// Method used for actual processing of data.
	@Override
	public int countRowGroups(StateTableBuilder.State[] arrays)
		throws ProcessingException
	{
		try {
			for (StateTableBuilder.State state : arrays)
				if (state.converter.getColumn().getType().getLogicalType().getScale() > 0)
					putDecimalScale(state.lastSegment, state.converter.getColumn().getType().getLogicalType().getScale());
			TreeNode container = buildTree(arrays[0]);

			// Create writer helper.
			RelationalTableBuilder helper = new RelationalTableBuilder(this.tableName, this.schema, this.pathMap, this.maxRepetitionLevel, this.nullable, StringUtils2.equalsIgnoreCase(this.fileName, this.tableName));

			// For each value in the container.
			TreeNode child;
			ArrayList children = container.children;
			for (int i = 0; i < children.size(); i++) {
				// Obtain child.
				child = (TreeNode) children.get(i);
				// Traverse it.
				helper.visitChild(this.fileName, this.fileName, child.name, child, 0);
			}

			// Execute the statement.
			helper.saveCounters();

			return helper.getRowCount();
		} catch (Exception ex) {
			// Every failure is wrapped as a ProcessingException with the message text only.
			throw new ProcessingException("", StringUtils2.errorMessage(ex));
		}
	}

	private ColumnPathCollector buildPlan(FileMetaData arrays, String rowSetInfo, boolean parseTree)
		throws ProcessingException
	{
		// Create container.
		LeafNode container = new LeafNode();
		// Items are collected from index 1 up to the item count.
		fillLeaves(container, arrays, 1, arrays.schema.size());

		// Create planner.
		ColumnPathCollector planner = null;
		// Name-only planning uses a ColumnNamePlanner; full planning needs the table settings.
		if (parseTree) {
			planner = new ColumnNamePlanner();
		} else {
			planner = new ColumnPathCollector(this.tableName, StringUtils2.equalsIgnoreCase(this.fileName, this.tableName), this.maxRepetitionLevel, this.nullable);
		}

		// Define variables needed to determine context .
		LeafNode child;
		int nc = container.children.size();
		int childarr = 0;
		int childnest = 0;
		String e = "";
		for (int i = 0; i < nc; i++) {
			child = (LeafNode) container.children.get(i);
			if (child.isLeaf) {
				childarr = 1;
			} else if (child.isList && firstLeaf(child).children.size() > 0) {
				childnest = 1;
			}
		}

		// If there is at least one leaf child.
		if (childarr != 0) {
			// Use the given row set path.
			e = rowSetInfo;
			// Add actual path we're at.
			planner.getGroupPaths().add(rowSetInfo);

			// If there are nested list children, add a generic _id field.
			if (childnest != 0) {
				// An _id column is added only when leaf and nested list children appear together.
				planner.getColumns().add(ColumnInfo.create("_id", "INT32", rowSetInfo, true, ""));
			}
		}

		// For each value in the container.
		for (int i = 0; i < nc; i++) {
			// Obtain child.
			child = (LeafNode) container.children.get(i);
			// Traverse it.
			planner.addNode(e, rowSetInfo, child.name, child, 0);
		}

		return planner;
	}
}
