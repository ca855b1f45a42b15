/*
 * Presents a QueryContext as a source set: getDriver returns the context itself, while the catalog
 * and schema builders and the value source are created once in the constructor from the context's
 * current catalog and schema.
 */
package TelveTra;

import java.util.List;

final class SourceView extends BaseSourceSet {
	private QueryContext context;
	private List<Expression3> items;
	private ValueSource valueSource;
	private ValueEncoder primaryBuilder;
	private ValueEncoder secondaryBuilder;

	public SourceView(QueryContext context, List<Expression3> items) {
		this.context = context;
		this.items = items;
		primaryBuilder = new ValueEncoder(context.currentCatalog());
		secondaryBuilder = new ValueEncoder(context.currentSchema());
		valueSource = new FixedValueSource(context.currentSchema());
	}

	@Override
	public ExecutionContext getDriver() {
		return context;
	}

	@Override
	public ValueSource getDialect() {
		return valueSource;
	}

	@Override
	public ValueBuilder getSchema() {
		return secondaryBuilder;
	}

	@Override
	public ValueBuilder getCatalog() {
		return primaryBuilder;
	}
}
