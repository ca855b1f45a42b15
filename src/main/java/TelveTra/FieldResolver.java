package TelveTra;

/**
 * Lists the columns a job offers as select items.
 */
public interface FieldResolver
{
	/**
	 * Gives one select item per column the job offers.
	 */
	CloneableList<LeafNode> collectFieldNames(ResolveContext resolveContext, JobBase job) throws Exception;
}
