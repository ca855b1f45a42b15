package TelveTra;

import java.util.HashMap;

/**
 * A file's schema with its key/value metadata and the name of the program that wrote it.
 */
public class FileMetadata
{
	private final DictionaryPageIndex schema;
	private final HashMap<String, String> keyValueMetadata;
	private final String createdBy;

	public FileMetadata(DictionaryPageIndex schema, HashMap<String, String> keyValueMetadata, String createdBy)
	{
		// The map is held and returned as given, so a change to it is seen by every holder.
		this.schema = schema;
		this.keyValueMetadata = keyValueMetadata;
		this.createdBy = createdBy;
	}

	public DictionaryPageIndex getSchema()
	{
		return schema;
	}

	public HashMap<String, String> getKeyValueMetadata()
	{
		return keyValueMetadata;
	}

	public String getCreatedBy()
	{
		return createdBy;
	}
}
