package TelveTra;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user defined views of a connection: those of the JSON file that its UserDefinedViews
 * property names, in its schema; where its Views property lists names, only the views it lists.
 * A view is read like a table and can't be written.
 */
class UserDefinedViewContext extends ViewDataContext
{
	public UserDefinedViewContext(ConnectionHolder dataSource)
	{
		super(dataSource);
		setSchema(dataSource.getSchema());
	}

	@Override
	protected void ensureLoaded() throws Exception
	{
		// Loading runs only once; later changes to the file are not seen.
		if (loaded)
		{
			return;
		}
		List<String> names = new ArrayList<String>();
		List<String> queries = new ArrayList<String>();
		String file = dataSource.getProperty("UserDefinedViews");
		if (!StringUtils2.isEmpty(file))
		{
			String[] only = dataSource.getList("Views");
			String json;
			try
			{
				// The property value is trimmed before it is used as a path, and the file is read
				// as UTF-8.
				json = new String(Files.readAllBytes(Paths.get(file.trim())), StandardCharsets.UTF_8);
			}
			catch (java.io.IOException e)
			{
				throw new ProcessingException("UserDefinedViews", "The user defined views file '" + file + "' could not be read: " + e.getMessage(), e);
			}
			for (Map.Entry<String, String> view : ViewDefinitions.parse(json).entrySet())
			{
				// A missing or empty Views list keeps every view the file defines.
				if (only == null || only.length == 0 || StringUtils2.indexOf(only, view.getKey()) >= 0)
				{
					names.add(view.getKey());
					queries.add(view.getValue());
				}
			}
		}
		// With no UserDefinedViews property both arrays end up empty, so the connection has no
		// views.
		columnNames = names.toArray(new String[0]);
		viewQueries = queries.toArray(new String[0]);
		loaded = true;
	}

	/** Views are read only: a SELECT is allowed, an INSERT or DELETE is not. */
	@Override
	protected boolean checkPrivilege(int operation, String user, RowFilter filter) throws Exception
	{
		return operation == 0;
	}
}
