package TelveTra;

import java.util.Vector;

/**
 * The rows of the data file named by the URI of its config's input, read through a PageHandler a
 * buffer at a time: setBufferSize rows per read (a read that gives fewer ends the file), from row
 * setStartRow (1 is the first), at most setMaxRows rows in all.
 */
class RowReader implements ClosableResource
{
	private final InputConfig config;
	private final PageHandler handler;
	private int bufferSize = 5000;
	private int startRow = 1;
	private int maxRows = Integer.MAX_VALUE;
	private String fileName;
	private boolean opened;
	private boolean exhausted;
	private int position;
	private int skipped;
	private int delivered;
	private final Vector<TelveTra.Record> buffer = new Vector<TelveTra.Record>();

	/** Reads with the handler into config's output; config's input "URI" names the file. */
	public RowReader(InputConfig config, PageHandler handler)
	{
		this.config = config;
		this.handler = handler;
	}

	public void setBufferSize(int rows)
	{
		// Zero or a negative size reads one row at a time.
		this.bufferSize = Math.max(1, rows);
	}

	public void setFetchSize(int rows)
	{
		setBufferSize(rows);
	}

	public void setStartRow(int row)
	{
		// A start row below 1 starts at the first row.
		this.startRow = Math.max(1, row);
	}

	public void setMaxRows(int rows)
	{
		// Not clamped: zero or a negative count makes hasNext false from the start.
		this.maxRows = rows;
	}

	public boolean hasNext() throws ProcessingException
	{
		if (delivered >= maxRows)
			return false;
		// A read whose rows were all skipped leaves the buffer empty, so reading goes on until a
		// row arrives or the file ends.
		while (position >= buffer.size() && !exhausted)
			fill();
		return position < buffer.size();
	}

	public TelveTra.Record next() throws ProcessingException
	{
		if (!hasNext())
			throw ErrorMessages3.error("No more rows can be read from '{0}'.", new Object[] { fileName });
		delivered++;
		return buffer.get(position++);
	}

	private void fill() throws ProcessingException
	{
		buffer.clear();
		position = 0;
		Vector<TelveTra.Record> output = config.getOutputRecords();
		// The handler adds its rows to the config's output, so rows of the last read must be gone
		// first.
		output.clear();
		try
		{
			// The file is opened on the first read, not in the constructor, so a missing URI fails
			// on the first hasNext.
			if (!opened)
			{
				fileName = config.getInput("URI");
				if (StringUtils2.isBlank(fileName))
					throw ErrorMessages3.error("No data file is named by the URI input.");
				handler.init(fileName, 0, null);
				opened = true;
			}
			// fewer rows than asked for means the file has no more
			if (!handler.processPage(bufferSize, config, fileName) || output.size() < bufferSize)
				exhausted = true;
		}
		catch (ProcessingException e)
		{
			// Rethrown as is, so it is not wrapped twice.
			throw e;
		}
		catch (Exception e)
		{
			throw new ProcessingException("", StringUtils2.errorMessage(e), e);
		}
		// skipped counts across reads. With start row 12000 and buffers of 5000, two whole buffers
		// and 1999 rows of the third are dropped.
		for (TelveTra.Record row : output)
		{
			if (skipped < startRow - 1)
				skipped++;
			else
				buffer.add(row);
		}
		output.clear();
	}

	@Override
	public void close() throws Exception
	{
		// Marking the reader exhausted and clearing the buffer makes hasNext false after close.
		exhausted = true;
		buffer.clear();
		if (opened)
		{
			opened = false;
			handler.close();
		}
	}
}
