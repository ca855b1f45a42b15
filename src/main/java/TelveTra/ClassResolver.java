/*
 * Resolves a class name first through the procedure registry, using the normalized name. If that
 * finds nothing, it passes the name and the expected count to the fallback resolver. Warnings are
 * ignored.
 */
package TelveTra;

class ClassResolver implements TypeResolver
{
	private Resolver fallback;
	private ProcedureRegistry classLoader;

	public ClassResolver(Resolver fallback, ProcedureRegistry classLoader)
	{
		this.fallback = fallback;
		this.classLoader = classLoader;
	}

	@Override
	public void onWarning(String class_name, String base_name,
                            String extra_msg) throws ProcessingException
	{
	}

	@Override
	public ResolvedItem resolveClass(String class_name, int expected_count) throws ProcessingException
	{
		if (classLoader != null)
		{
			Class cl = classLoader.getProcedureClass(StringUtils2.normalizeName(class_name));
			if (cl != null)
			{
				ResolvedItem ret = new ResolvedItem();
				ret.type = cl;
				return ret;
			}
		}

		// Reached when there is no registry or the registry has no class under the normalized
		// name.
		return fallback.resolveIndexed(class_name, expected_count);
	}
}
