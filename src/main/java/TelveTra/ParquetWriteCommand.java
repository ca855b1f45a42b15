package TelveTra;

/**
 * parquetadoCreateParquet: an INSERT writes a Parquet file (BulkInsertFunction), in the URI's
 * local folder or, for a URI on a remote store, through a local copy that is then uploaded
 * (AbstractFileWriteCommand). Parquet files are written whole, so UPDATE and DELETE are refused.
 */
public class ParquetWriteCommand extends AbstractFileWriteCommand
{
	/** Refuses a statement kind that a Parquet file can't take. */
	private static final class Refused implements Operation
	{
		private final String kind;

		Refused(String kind)
		{
			this.kind = kind;
		}

		@Override
		public void execute(InputConfig config) throws ProcessingException
		{
			// Thrown when the operation runs, not when it is built, so the refusal surfaces only
			// once an UPDATE or DELETE executes.
			throw ErrorMessages3.error("{0} statements are not supported on Parquet files.", new Object[] { kind });
		}

		@Override
		public String getDescription()
		{
			return null;
		}
	}

	@Override
	protected Operation createInsertCommand()
	{
		return new BulkInsertFunction();
	}

	@Override
	protected Operation createUpdateCommand()
	{
		return new Refused("UPDATE");
	}

	@Override
	protected Operation createDeleteCommand()
	{
		return new Refused("DELETE");
	}

	@Override
	protected String getFileExtension()
	{
		return "parquet";
	}

	@Override
	protected String buildFileName(InputConfig ic) throws ProcessingException
	{
		// Delegates so the name of this command's file and the name the insert writes under come
		// from one rule.
		return BulkInsertFunction.buildFileName(ic);
	}
}
