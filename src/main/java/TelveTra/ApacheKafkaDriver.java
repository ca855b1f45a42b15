/*
 * Adapts the base driver to Kafka connections. Initialization marks ALTER as supported and
 * reserved, with column alteration off and column adding on. translate turns an ADD COLUMN
 * statement into a CREATE TABLE of the table's current columns plus the new ones, which the base
 * class then translates. createPlan clears four bit flags on a copy of the conversion options
 * whenever option 1 is enabled.
 */
package TelveTra;

public class ApacheKafkaDriver extends DriverBase {
    public ApacheKafkaDriver(ConnectionMetadata conn) {
        super(conn);
    }

    @Override
    public String getDriverName() {
        return "ApacheKafka";
    }
    
    @Override
    protected void initialize(boolean clearDatabases) throws Exception {
    	super.initialize(clearDatabases);
    	// Runs after base initialization. addAlterKeyword reassigns the capabilities field from
    	// createCapabilities(), so changes made earlier to that field do not carry over.
    	addAlterKeyword();
    }

    public static boolean isKafkaDriver(String url) {
        // The match ignores case. For example, "jdbc:Kafka:..." returns true, while null or ""
        // returns false.
        return !StringUtils2.isNullOrEmpty(url) && (StringUtils2.containsIgnoreCase(url, "kafka") || StringUtils2.containsIgnoreCase(url, "cdata.jdbc.apachekafka.ApacheKafkaDriver"));
    }
    
    private void addAlterKeyword() {
    	capabilities = createCapabilities();
        capabilities.alterSupported = true;
        String[] reservedWords = capabilities.reservedWords;
        // Grows the reserved-word array by one slot and copies the old words into it, so ALTER
        // ends up last and the earlier order is kept.
        String[] newReservedWords = new String[reservedWords.length + 1];
        System.arraycopy(reservedWords, 0, newReservedWords, 0, reservedWords.length);
		String keyword = "ALTER";
		newReservedWords[newReservedWords.length - 1] = keyword;
		capabilities.reservedWords = newReservedWords;
		// Only adding columns is enabled, which matches the ADD COLUMN rewrite done in translate.
		capabilities.columnAlterationSupported = false;
		capabilities.addColumnSupported = true;
    }

    @Override
    public String translate(TreeNode tree) throws Exception {
        if (tree instanceof StatementNode && ((StatementNode)tree).getStatement() instanceof AddColumnStatement) {
            AddColumnStatement stmt = (AddColumnStatement)((StatementNode)tree).getStatement();

            // rebuild the table from its current columns, without Offset, Timestamp and Partition, plus the new ones
            ScopeNode scope = tree.getScope();
            // The current columns come from the live metadata, so the rebuilt definition reflects
            // the table as it exists now, not as the statement was parsed.
            ColumnInfo2[] columns = this.getTableColumns(scope.getCatalog(), scope.getSchema(), scope.getTableName(), null);

            CreateTableNode newTree = new CreateTableNode(null);
            
            newTree.setScope(scope);

            CloneableList<Object> newProjections = new CloneableList<Object>();
            for (ColumnInfo2 column : columns) {
                if (!StringUtils2.equalsIgnoreCase(column.getName(), "Offset") &&
                    !StringUtils2.equalsIgnoreCase(column.getName(), "Timestamp") &&
                    !StringUtils2.equalsIgnoreCase(column.getName(), "Partition"))
                {
                    newProjections.add(ColumnDefinitions.fromColumnInfo(column));
                }
            }

            // New columns are appended after the kept ones. For example, Key, Value, Offset,
            // Timestamp, Partition plus ADD Extra gives Key, Value, Extra.
            for (ColumnDefinition col : stmt.getColumns()) {
                newProjections.add(col);
            }

            newTree.setColumns(newProjections);

            // The rebuilt CREATE TABLE node goes through the base translation, so the output is
            // the base class's CREATE TABLE text rather than an ALTER statement.
            return super.translate(newTree);
        }

        return super.translate(tree);
    }
    
    @Override
    public QueryPlan createPlan(PlanNode operator, ScopeNode opScope, ConversionContext options) throws Exception {
    	// Works on a copy so the caller's options keep their flags.
    	ConversionContext newOptions = options.copy();
    	if (newOptions.isEnabled(1)) {
    		// clear the column alteration flags
    		newOptions.flags = (newOptions.flags & ~8);
    		newOptions.flags = (newOptions.flags & ~0x20);
    		newOptions.flags = (newOptions.flags & ~4);
    		newOptions.flags = (newOptions.flags & ~0x10); 
    		// Logs a warning on every plan where option 1 is enabled.
    		log(2, LogLevels.WARNING.localize(getLocale()), "The column data type/size/drop/name alteration are disabled.");
    	}
    	return super.createPlan(operator, opScope, newOptions);
    }

}
