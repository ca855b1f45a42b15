package TelveTra;

/**
 * A column (field) of a SharePoint list: the field's schema XML as the server gives it, and
 * whether the column is hidden.
 */
public class ListColumn
{
	private final String schemaXml;

	/**
	 * False until setHidden is called; the schema XML is not read to set it.
	 */
	private boolean hidden;

	public ListColumn(String schemaXml)
	{
		this.schemaXml = schemaXml;
	}

	public String getSchemaXml()
	{
		return schemaXml;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
}
