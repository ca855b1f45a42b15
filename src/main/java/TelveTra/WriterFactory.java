package TelveTra;

import java.util.ArrayList;

/**
 * Makes the writer that turns the assembled records of a file into rows of the request's output
 * (InputConfig.getOutputRecord, commitRow), by the connection's DataModel: with none (the
 * default) one row per record and one column per leaf; otherwise the relational writer
 * (TableQueryBuilder), which gives nested lists their own tables.
 */
class WriterFactory
{
	static ColumnPlanner createWriter(InputConfig config, long rowCount) throws ProcessingException
	{
		ConnectionHolder connection = config == null ? null : (ConnectionHolder) config.getObject("connection");
		String dataModel = connection == null ? null : connection.getProperty("datamodel");
		// Only the relational model splits a record into tables; the others (none, Document,
		// FlattenedDocuments) give one row per record with objects flattened to dotted leaf paths.
		if (!StringUtils2.equalsIgnoreCase(dataModel, "relational"))
			return new FlatWriter(config, rowCount);
		return new TableQueryBuilder(config, connection.getInt("FlattenArrays", 0), connection.getBoolean("FlattenObjects", true));
	}

	/** One row per record: the value of each leaf column under its dotted path. */
	private static final class FlatWriter implements ColumnPlanner
	{
		private final InputConfig output;
		private final long rowCount;
		private int rowsWritten;

		FlatWriter(InputConfig output, long rowCount)
		{
			this.output = output;
			this.rowCount = rowCount;
		}

		/** The leaf columns of the file's schema, in schema order. */
		@Override
		public ArrayList<ColumnInfo> plan(ArrayList<ColumnChunk> chunks, FileMetaData file, String filePath) throws ProcessingException
		{
			ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
			for (int i = 1; i < file.schema.size(); i++)
			{
				SchemaElement element = file.schema.get(i);
				if (element.numChildren <= 0)
					columns.add(ColumnInfo.fromSchemaElement(element, filePath));
			}
			return columns;
		}

		/** Writes the next record of the row group as one output row; gives the rows written so far. */
		@Override
		public int countRowGroups(StateTableBuilder.State[] states) throws ProcessingException
		{
			if (rowsWritten >= rowCount)
				throw new ProcessingException("", "All " + rowCount + " rows of the file are read already.");
			try
			{
				TelveTra.Record row = output.getOutputRecord();
				for (StateTableBuilder.State state : states)
				{
					ColumnValueReader reader = state.converter;
					String raw = reader.getDefinitionLevel() >= state.maxLength ? reader.readValue() : null;
					row.set(state.pattern.getConverterName(), ValueConverter.convert(reader.getColumn(), raw));
					reader.moveNext();
				}
				output.commitRow();
				return ++rowsWritten;
			}
			catch (ProcessingException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new ProcessingException("", StringUtils2.errorMessage(e), e);
			}
		}
	}
}
