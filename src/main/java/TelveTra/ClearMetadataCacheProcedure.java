package TelveTra;

import java.util.Vector;

/**
 * coreClearMetadataCache (SYS_CLEARMETADATACACHE): drops cached metadata from the request's
 * "metadatacache" store and, for tables, the connection's own file metadata; the store keeps its
 * entries under "CacheType:name" keys (CacheType one of
 * Tables, Views, TableColumns, Procedures, ProcedureParameters). CacheType All (or none) drops
 * every type; Name limits the drop to one table or procedure. Emits one row: Success and the
 * number of entries dropped.
 */
class ClearMetadataCacheProcedure implements Operation
{
	static final String[] TYPES = { "Tables", "Views", "TableColumns", "Procedures", "ProcedureParameters" };

	@Override
	public void execute(InputConfig config) throws ProcessingException
	{
		String type = config.getInput("CacheType");
		String name = config.getInput("Name");
		Vector<String> types = new Vector<String>();
		// An empty CacheType, or All, picks every type. Matching ignores case.
		for (int i = 0; i < TYPES.length; i++)
			if (StringUtils.isEmpty(type) || type.equalsIgnoreCase("All") || type.equalsIgnoreCase(TYPES[i]))
				types.add(TYPES[i]);
		// An unknown CacheType fails before anything is dropped.
		if (types.isEmpty())
			throw new ProcessingException("rsb:input", "The CacheType '" + type + "' is not one of All, Tables, Views, TableColumns, Procedures, ProcedureParameters.");
		StateStore cache = config.getStore("metadatacache");
		int dropped = 0;
		for (String key : cache.keys())
		{
			int colon = key.indexOf(':');
			// A key with no colon is all type and has an empty name, so only an empty Name matches
			// it.
			String keyType = colon < 0 ? key : key.substring(0, colon);
			String keyName = colon < 0 ? "" : key.substring(colon + 1);
			boolean typeMatches = false;
			for (int i = 0; i < types.size(); i++)
				typeMatches |= types.get(i).equalsIgnoreCase(keyType);
			// An empty Name drops every entry of the chosen types.
			if (typeMatches && (StringUtils.isEmpty(name) || name.equalsIgnoreCase(keyName)))
			{
				cache.remove(key);
				dropped++;
			}
		}
		// The connection's own cache of what it read from the files goes with the tables' metadata.
		ConnectionHolder connection = (ConnectionHolder) config.getAttribute("connection");
		// The whole connection store is cleared, even when Name gives one table. Its count is
		// added to the total.
		if (connection != null && (types.contains("Tables") || types.contains("TableColumns")))
		{
			dropped += connection.getMetadataStore().clear();
		}
		config.newRow();
		config.setValue("Success", "true");
		config.setValue("Cleared", String.valueOf(dropped));
		config.commit();
	}
}
