/*
 * Wraps each result set made by the base factory in a DecoratedResultSet that carries the caching
 * and metrics flags fixed at construction.
 */
package TelveTra;

class DecoratingFactory extends BaseFactory {
    private boolean cacheResults;

    private boolean trackMetrics;

    public DecoratingFactory(FactoryConfig spec, ConnectionMetadata cnxn, boolean cacheResults, boolean trackMetrics) {
        super(spec, cnxn);

        this.cacheResults = cacheResults;
        this.trackMetrics = trackMetrics;
    }

    @Override
    public PlanNode create(ConnectionHandle node, PlanOptions nodeOptions) throws Exception {
        // The cast requires the base factory to return a MySqlCdcResultSet; any other PlanNode
        // fails with a ClassCastException, which create passes on through its throws Exception
        // clause.
        MySqlCdcResultSet resultset = (MySqlCdcResultSet) super.create(node, nodeOptions);

        return new DecoratedResultSet(resultset, this.cacheResults, this.trackMetrics);
    }
}
