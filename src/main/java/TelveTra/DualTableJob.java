/*
 * Builds an opened result set over the "dual" table. initialize creates the scope and loads table
 * definitions, which contain an entry only when the scope name is DUAL. createJob copies the dual
 * columns, retyped to the dual name when one is set, into a plan built with a one-element null
 * vector, then opens a TableResultSet with a fetcher that has function resolution disabled. The
 * column descriptors are loaded once under a static lock and shared by every instance.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DualTableJob extends JobBase {
	/**
	 * Filled on the first loadDualTable call and never replaced, so the first call's arguments
	 * decide its content.
	 */
	private static ColumnInfo2[] cachedDescriptors;
	protected static Object lock = new Object();
	protected ScopeNode settings;
	
	/**
	 * Initialize job.
	 */
	@Override
	protected void initialize() throws Exception {
		super.initialize();
		
		//set request
		setRequest(request);
		
		settings = createScope();
		
		//load schema
		tables = loadTables("", "", settings.getName(), null);
		
		//set final scope
		if (!StringUtils2.isEmpty(settings.getName()) && request.getFilter() != null) {
			// The scope is replaced only when it has a name and the request carries a filter.
			setScope(ScopeBuilder.build(request, this));
		}
	}
	
	/**
	 * Create source result set for the dual table.
	 */
	@Override
	protected PlanNode createJob() throws Exception {
		RowFilter filter = request.getFilter();
		
		//table metadata
		String dualConstraintName = settings.isDual() ? (settings.getDualName()) : null;
		
		//load dual
		ColumnSet base = loadDualTable(null, null, "dual");
		ColumnSet tableDefinition = new ColumnSet();
		
		for(ColumnInfo2 column : base.getColumns()) {
			// Without a dual name the column's own type name is used in both type slots; the
			// length is likewise passed twice.
			ColumnInfo2 column2 = DefinitionFactory.create(column.getName(),
				column.getTypeName(), StringUtils2.isEmpty(dualConstraintName) ? column.getTypeName() : dualConstraintName, column.getLength(), column.getLength(), column);
			
			//add column
			tableDefinition.add(column2);
		}
		
		Vector v = new Vector();
		v.add(null);
		
		PlanNode plan = new PlanBuilder(session, null).withColumns(tableDefinition.getColumns(), v).build();
		ValueFetcher fetcher = new ValueFetcher(session, null, new ColumnInfo2[0]);
		fetcher.setOption(Expression.SourceResolvesFunctions, "Disable"); //disables enclosed functions
		
		//create result set
		TableResultSet tableResultSet = new TableResultSet(session, filter, plan);
		tableResultSet.setMetadataSource(new PlanMetadata(plan.getColumns()));
		
		//create fetcher
		tableResultSet.setValueFetcher(fetcher);
		tableResultSet.setUseColumnLabel(false);
		
		//open result set
		tableResultSet.open();
		
		//return result set
		return tableResultSet;
	}

	/**
	 * Load tables.
	 */
	protected Hashtable<String, ColumnSet> loadTables(String catalog, String schema, String name, ArrayList<TableReference> views) throws Exception {
		Hashtable<String, ColumnSet> definitions = new Hashtable<String, ColumnSet>();
		// Matches any case of DUAL and stores it under the lower-case key; any other name yields
		// an empty table.
		if (name.equalsIgnoreCase("DUAL")) {
			definitions.put(name.toLowerCase(), loadDualTable(catalog, schema, name.toLowerCase()));
		}
		return definitions;
	}
	
	/**
	 * Load dual table. The descriptors are loaded once and shared by all jobs.
	 */
	private ColumnSet loadDualTable(String catalog, String schema, String table) throws ProcessingException {
		// Checking and loading inside the lock means concurrent first calls load once; each call
		// gets a new ColumnSet over the shared array.
		synchronized(lock) {
			if (cachedDescriptors == null) {
				cachedDescriptors = DualTableLoader.load(catalog, schema, table);
			}
		}
		return new ColumnSet(cachedDescriptors);
	}
}
