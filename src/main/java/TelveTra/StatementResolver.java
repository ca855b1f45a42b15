package TelveTra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rewrite and resolve steps a SELECT goes through before it runs: names in HAVING and ORDER BY
 * that are aliases of the select list become the expressions they name, a DISTINCT that cannot
 * change the result is dropped, a nested body without a table gets the dummy one, an empty
 * argument list of a source and over-long function texts are pruned, STR_TO_DATE is written as
 * DATE_FORMAT, and the bodies' names are linked to their tables' columns. The steps collect their
 * errors; the first is thrown once every step ran.
 */
final class StatementResolver
{
	private StatementResolver()
	{
	}

	/** Resolves a statement's body; a table's columns are those the handler loaded for it. */
	static void resolve(QueryHandlerBase handler, RowFilter body) throws Exception
	{
		if (body == null)
		{
			return;
		}
		List<Exception> errors = new ArrayList<Exception>();
		// Columns come from those the handler loaded, not from a new lookup.
		ResolveContext context = new ResolveContext(null)
		{
			@Override
			public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception
			{
				return handler.getTableColumns(catalog, schema, table);
			}
		};
		// Aliases in HAVING and ORDER BY become their expressions before any resolver runs, so the
		// resolvers see the expressions, not the alias.
		rewriteHaving(body);
		new TableAliasResolver(context, errors).resolve(body);
		new DistinctValidator(context, errors).resolve(body);
		new NestedScopeChecker(errors).run(body);
		new EmptyArgumentPruner(null, errors).resolve(body, context);
		new LongStringTruncator(null, errors).resolve(body, context);
		// The rewriter collects no errors: what it throws ends the resolve at once, skipping the
		// steps after it.
		new QueryRewriter(Collections.<RewriteRule>singletonList(new DateFormatFunction())).rewrite(body);
		new DistinctRemovalRule(context, errors).run(body);
		if (!errors.isEmpty())
		{
			// Only the first error is thrown; the rest are dropped.
			throw errors.get(0);
		}
	}

	/** Each body's HAVING reads the aliases of its own select list. */
	private static void rewriteHaving(RowFilter body) throws Exception
	{
		if (body instanceof ContainerNode)
		{
			new HavingFilterRewriter(body.getSelectItems()).rewrite(body);
		}
		// Each nested body is rewritten against its own select list.
		for (RowFilter nested : TreeWalker.nestedBodies(body))
		{
			rewriteHaving(nested);
		}
	}
}
