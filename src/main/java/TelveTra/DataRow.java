package TelveTra;

/**
 * A script item under the name ForeignKeysMetadata and SysTableColumnsTable use: a ParameterMap.
 */
class DataRow extends ParameterMap
{
	public DataRow(String key, TelveTra.Record row)
	{
		// Key and row go to ParameterMap as they are; nothing is added.
		super(key, row);
	}
}
