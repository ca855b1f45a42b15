/*
 * Rewrites a two-argument STR_TO_DATE call into a DATE_FORMAT call with the same arguments and
 * alias, so STR_TO_DATE(s, f) AS d becomes DATE_FORMAT(s, f) AS d.
 */
package TelveTra;

final class DateFormatFunction implements ExpressionConverter {
	@Override
	public ChildNode convert(LeafNode expr) throws Exception {
		// The cast is unchecked, so callers must get true from canConvert before calling convert.
		FunctionDef funcDef = (FunctionDef) expr;
		FunctionDef ret = null;
		if (funcDef.hasAlias()) {
			ret = new FunctionDef("DATE_FORMAT", funcDef.getAlias(),
					funcDef.getArguments());
		} else {
			ret = new FunctionDef("DATE_FORMAT", funcDef.getArguments());
		}

		return ret;
	}

	@Override
	public boolean canConvert(LeafNode expr) {
		if (!(expr instanceof FunctionDef)) {
			return false;
		}

		FunctionDef funcDef = (FunctionDef) expr;
		if (StringUtils2.equalsIgnoreCase("STR_TO_DATE", funcDef.getName())) {
			if (2 == funcDef.getArguments().size()) {
				return true;
			}
		}

		return false;
	}
}
