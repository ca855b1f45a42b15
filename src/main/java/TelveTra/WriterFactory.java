package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Makes the writer that turns the assembled records of a file into rows of the request's output
 * (InputConfig.getOutputRecord, commitRow), by the connection's DataModel: with Document (the
 * default) one row per record, its columns as ColumnListBuilder lists them; with Relational the
 * relational writer (TableQueryBuilder), which gives nested lists their own tables. Both take
 * FlattenArrays and FlattenObjects.
 */
class WriterFactory
{
	static ColumnPlanner createWriter(InputConfig config, long rowCount) throws ProcessingException
	{
		// Without a config or connection the defaults apply: the document writer, no flattened
		// array items, and objects flattened.
		ConnectionHolder connection = config == null ? null : (ConnectionHolder) config.getObject("connection");
		String dataModel = connection == null ? null : connection.getProperty("datamodel");
		int flattenArrays = connection == null ? 0 : connection.getInt("FlattenArrays", 0);
		boolean flattenObjects = connection == null || connection.getBoolean("FlattenObjects", true);
		// Any model but relational gets the document writer.
		if (!StringUtils2.equalsIgnoreCase(dataModel, "relational"))
			return new DocumentWriter(config, rowCount, flattenArrays, flattenObjects);
		return new TableQueryBuilder(config, flattenArrays, flattenObjects);
	}

	/**
	 * One row per record: leaves under their dotted paths (an object is one JSON column unless
	 * FlattenObjects), lists and maps as JSON, and the first FlattenArrays items of a list also
	 * under name.N.
	 */
	private static final class DocumentWriter extends SchemaJsonConverter
	{
		private final long rowCount;
		private int rowsWritten;

		DocumentWriter(InputConfig output, long rowCount, int flattenArrays, boolean flattenObjects)
		{
			super(output, flattenArrays, flattenObjects);
			this.rowCount = rowCount;
		}

		/** The columns ColumnListBuilder makes of the file's schema tree. */
		@Override
		public ArrayList<ColumnInfo> plan(ArrayList<ColumnChunk> chunks, FileMetaData file, String filePath) throws ProcessingException
		{
			LeafNode root = new LeafNode();
			// Builds the schema tree under a fresh root, from element 1 up to the schema's size.
			fillLeaves(root, file, 1, file.schema.size());
			ColumnListBuilder columns = new ColumnListBuilder(filePath, nullable, maxRepetitionLevel);
			for (TreeNode child : root.children)
				columns.collect(child.name, child, 0, 0, null);
			return columns.getColumns();
		}

		/**
		 * Writes the next record of the row group: one output row, or one for each item of a list
		 * of objects (its name:_id the item's number from 1, its fields under name.field), the
		 * record's other values in each. Gives the records written so far.
		 */
		@Override
		public int countRowGroups(StateTableBuilder.State[] states) throws ProcessingException
		{
			// rowCount bounds the calls: asking for one more record than the file holds is an
			// error, not an empty row.
			if (rowsWritten >= rowCount)
				throw new ProcessingException("", "All " + rowCount + " rows of the file are read already.");
			// A fresh writer per record, so no values or lists carry over from the previous
			// record.
			RecordWriter writer = new RecordWriter(states);
			try
			{
				for (TreeNode child : buildTree(states[0]).children)
					writer.visitChild("", "", child.name, child, 0);
			}
			catch (EvaluationException e)
			{
				throw new ProcessingException("", StringUtils2.errorMessage(e), e);
			}
			// Rows are written only after the whole record is visited. A list of objects found
			// late still multiplies every row.
			writer.write(0);
			// Counts records, not rows: a record whose list holds three objects writes three rows
			// but adds one.
			return ++rowsWritten;
		}

		/** Collects the values of one record by column name, and the lists of objects to write a row per item of. */
		private final class RecordWriter extends NodeVisitor
		{
			private final HashMap<String, ColumnDescriptor2> leaves = new HashMap<String, ColumnDescriptor2>();
			private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
			private final ArrayList<String> listPaths = new ArrayList<String>();
			private final ArrayList<TreeNode> lists = new ArrayList<TreeNode>();

			RecordWriter(StateTableBuilder.State[] states)
			{
				super(null, true, maxRepetitionLevel, false);
				// Leaves are keyed by converter name, the dotted path addRawValue looks them up
				// with.
				for (StateTableBuilder.State state : states)
					leaves.put(state.pattern.getConverterName(), state.converter.getColumn());
			}

			@Override
			public void visitChild(String parentPath, String path, String name, TreeNode node, int depth) throws ProcessingException
			{
				// When not nullable, a plain group (not a leaf, list, map or repeated node) goes
				// out whole as one JSON value instead of being walked.
				if (!nullable && !node.isLeaf && !node.isList && !node.isMap && !node.isRepeated)
					addValue(parentPath, name, node);
				else
					super.visitChild(parentPath, path, name, node, depth);
			}

			@Override
			protected void visitNode(String tableName, String parentPath, String path, TreeNode node, int depth) throws ProcessingException
			{
				// a list of objects, not of values or of lists (whose items hold one "list" group)
				TreeNode item = node.isList && !node.children.isEmpty() ? node.children.get(0) : null;
				// A list whose item group holds just one "list" child is a list of lists. It is
				// written inline as JSON, like a list of values.
				if (item != null && !item.isLeaf && !item.children.isEmpty() && !(item.children.size() == 1 && item.children.get(0).name.equals("list")))
				{
					// Lists of objects are deferred to write, which makes a row per item.
					listPaths.add(path);
					lists.add(node);
					return;
				}
				// The first maxItems items also go out as path.0, path.1, and so on. With maxItems
				// 2 and items a, b, c: path.0 is a, path.1 is b, and path holds the whole list as
				// JSON.
				for (int i = 0; node.isList && i < node.children.size() && i < maxItems; i++)
					addRawValue(parentPath, path + "." + i, node.children.get(i));
				addValue(parentPath, path, node);
			}

			@Override
			protected void addValue(String parentPath, String path, TreeNode node) throws ProcessingException
			{
				values.put(path, toJson(node));
			}

			@Override
			protected void addRawValue(String parentPath, String path, TreeNode node) throws ProcessingException
			{
				ColumnDescriptor2 column = leaves.get(path);
				// A leaf with a known column is converted by it, a leaf without one keeps its raw
				// value, and anything else becomes JSON.
				values.put(path, node.isLeaf ? column == null ? node.value : ValueConverter.convert(column, node.value) : toJson(node));
			}

			/** Writes the rows for the lists of objects from the k-th on, with the values collected so far. */
			void write(int k) throws ProcessingException
			{
				// Two sibling lists of 2 and 3 objects give 2 × 3 = 6 rows, one per combination of
				// items.
				if (k == lists.size())
				{
					// A row is committed only past the last list, with every value gathered on the
					// way down.
					TelveTra.Record row = schema.getOutputRecord();
					for (java.util.Map.Entry<String, String> value : values.entrySet())
						row.set(value.getKey(), value.getValue());
					schema.commitRow();
					return;
				}
				// Each item starts from the values collected before this list, so one item's
				// fields never reach another item's row.
				LinkedHashMap<String, String> before = values;
				int listCount = lists.size();
				for (int i = 0; i < lists.get(k).children.size(); i++)
				{
					values = new LinkedHashMap<String, String>(before);
					// Items are numbered from 1: orders:_id is 1, 2, 3 for three orders.
					values.put(listPaths.get(k) + ":_id", String.valueOf(i + 1));
					// An item's fields may hold lists of objects of their own. Those are appended
					// after index k and handled by the deeper calls.
					for (TreeNode field : lists.get(k).children.get(i).children)
						visitChild("", "", listPaths.get(k) + "." + field.name, field, 0);
					write(k + 1);
					// Drops the lists this item added, so the next item sees only the lists found
					// before it.
					lists.subList(listCount, lists.size()).clear();
					listPaths.subList(listCount, listPaths.size()).clear();
				}
				// Restores the caller's values for its own next item.
				values = before;
			}
		}
	}
}
