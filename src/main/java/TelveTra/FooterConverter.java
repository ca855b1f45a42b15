package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Turns the footer as read from the file (the flat list of schema elements and the row groups)
 * into the schema tree and row-group list the reader works on, keeping only the requested
 * top-level columns.
 */
public class FooterConverter
{
	/**
	 * The index of the next schema element. Each convert resets it, so one converter runs one
	 * convert at a time.
	 */
	private int position;

	/**
	 * @param includeCols the top-level column names to keep (compared ignoring case); null keeps all.
	 */
	public FileFooter convert(FileMetaData footer, String[] includeCols) throws Exception
	{
		ArrayList<SchemaElement> elements = footer.getSchema();
		if (elements == null || elements.isEmpty())
			throw new Exception("Parquet footer has no schema");

		// Names are lowercased here and at lookup, so "ID" keeps "id".
		HashSet<String> keep = null;
		if (includeCols != null)
		{
			keep = new HashSet<String>();
			for (String name : includeCols)
				keep.add(name.toLowerCase());
		}

		// Element 0 is the root, and its subtree follows depth-first, so reading starts at 1.
		SchemaElement root = elements.get(0);
		position = 1;
		ArrayList<DictionaryEntry> fields = new ArrayList<DictionaryEntry>();
		for (int i = 0; i < root.numChildren; i++)
		{
			// Every child is read, even one that is dropped, so position moves past its whole
			// subtree.
			DictionaryEntry field = readEntry(elements);
			if (keep == null || keep.contains(field.getName().toLowerCase()))
				fields.add(field);
		}
		DictionaryPageIndex schema = new DictionaryPageIndex(root.name, fields);

		HashMap<String, String> keyValues = new HashMap<String, String>();
		if (footer.getKeyValueMetadata() != null)
		{
			for (KeyValue kv : footer.getKeyValueMetadata())
				keyValues.put(kv.key, kv.value);
		}

		ArrayList<RowGroupMeta> rowGroups = new ArrayList<RowGroupMeta>();
		if (footer.getRowGroups() != null)
		{
			for (RowGroup group : footer.getRowGroups())
			{
				ArrayList<ColumnChunk> chunks = new ArrayList<ColumnChunk>();
				for (ColumnChunk chunk : group.getColumns())
				{
					// A chunk is kept by its first path segment, so nested column "a.b" stays with
					// "a".
					String top = chunk.metaData.pathInSchema.get(0);
					if (keep == null || keep.contains(top.toLowerCase()))
						chunks.add(chunk);
				}
				rowGroups.add(new RowGroupMeta(group.getNumRows(), chunks));
			}
		}
		return new FileFooter(new FileMetadata(schema, keyValues, footer.getCreatedBy()), rowGroups);
	}

	/** Reads the element at the current position and, for a group, its children after it. */
	private DictionaryEntry readEntry(ArrayList<SchemaElement> elements) throws Exception
	{
		// Reached when the numChildren counts promise more elements than the list holds.
		if (position >= elements.size())
			throw new Exception("Parquet footer schema ends before all children were read");
		SchemaElement element = elements.get(position++);
		// A leaf has no children and has a physical type. A typeless element with no children
		// becomes an empty group.
		if (element.numChildren <= 0 && element.type != null)
			return new FieldSpec(element);

		ArrayList<DictionaryEntry> children = new ArrayList<DictionaryEntry>();
		for (int i = 0; i < element.numChildren; i++)
			children.add(readEntry(elements));
		DictionaryEntry.Repetition repetition = DictionaryEntry.repetitionOf(element.repetitionType);
		// Lists, maps, repeated groups and MAP_KEY_VALUE become list entries. Anything else
		// becomes a plain group.
		if (ArrayUtils.isListField(element) || ArrayUtils.isMapField(element) || repetition == DictionaryEntry.REPEATED
				|| StringUtils2.equalsIgnoreCase(element.convertedType, "MAP_KEY_VALUE"))
			return new ListTypeEntry(element.name, repetition, element.convertedType, children);
		return new GroupType(element.name, repetition, element.convertedType, children);
	}
}
