package TelveTra;

import java.util.Vector;

/**
 * What an operation receives when a script runs it: the request's objects by name ("connection",
 * "query", "statestore", "pageprovider", "behavior"), the input item, and the rows it emits. Rows
 * are written into one current output record and emitted as copies.
 */
class InputConfig
{
	private final RequestContext context;
	private final ParameterMap input;
	private TelveTra.Record inputRecord;
	private final TelveTra.Record current = new TelveTra.Record();
	private final Vector<TelveTra.Record> output;
	/**
	 * Wraps the same record as current, so values set through getOutput and through
	 * getOutputRecord land in one row.
	 */
	private final OutputRow outputRow = new OutputRow(current);

	public InputConfig(RequestContext context, ParameterMap input)
	{
		this(context, input, new Vector<TelveTra.Record>());
	}

	private InputConfig(RequestContext context, ParameterMap input, Vector<TelveTra.Record> output)
	{
		this.context = context;
		// A null input becomes an empty "_input" map, so the input lookups below need no null
		// check.
		this.input = input == null ? new ParameterMap("_input") : input;
		this.output = output;
		this.current.setIncluded(true);
	}

	/** A request object by name, or null. */
	public Object getAttribute(String name)
	{
		return context.getAttribute(name);
	}

	public Object get(String name)
	{
		return getAttribute(name);
	}

	public Object getObject(String name)
	{
		return getAttribute(name);
	}

	/** A request object by name, else the input value of that name. */
	@SuppressWarnings("unchecked")
	public <T> T getValue(String name)
	{
		Object value = getAttribute(name);
		// A request object hides an input of the same name: an input named "connection" is never
		// returned here.
		return (T) (value != null ? value : getInput(name));
	}

	/** The first value of an input, or null. */
	public String getInput(String name)
	{
		return input.get(name);
	}

	public String getParameter(String name)
	{
		return getInput(name);
	}

	public String getSetting(String name)
	{
		return getInput(name);
	}

	/** How many values an input holds. */
	public int getInputCount(String name)
	{
		Vector values = input.getValues(name, true);
		return values == null ? 0 : values.size();
	}

	/** The value of an input at a position from 0, or null. */
	public String getInputAt(String name, int index)
	{
		Vector values = input.getValues(name, true);
		// A negative or too large index gives null rather than an exception.
		return values == null || index < 0 || index >= values.size() ? null : (String) values.get(index);
	}

	/** The input item as a record; the same record on each call, so changes to it are kept. */
	public TelveTra.Record getRecord()
	{
		// Built once and kept; getSource, by contrast, builds a fresh record on every call.
		if (inputRecord == null)
			inputRecord = input.toRecord();
		return inputRecord;
	}

	public TelveTra.Record getInputProperties()
	{
		return getRecord();
	}

	public TelveTra.Record getConfig()
	{
		return getRecord();
	}

	public TelveTra.Record getOptions()
	{
		return getRecord();
	}

	public TelveTra.Record getSettings()
	{
		return getRecord();
	}

	/** The declarations (inputs and columns) of the script that runs the operation. */
	public DataInfo getArguments()
	{
		return context.getInfo();
	}

	/** The path of the script that runs the operation. */
	public String getPath()
	{
		return context.request.fileName;
	}

	/** A blank record for the operation's own use; it is not an output row. */
	public TelveTra.Record newRecord()
	{
		return new TelveTra.Record();
	}

	public TelveTra.Record createRecord()
	{
		return newRecord();
	}

	/** The current output row. */
	public TelveTra.Record getOutputRecord()
	{
		return current;
	}

	/** The current output row, filled with a row's column names, then its values. */
	public OutputRow getOutput()
	{
		return outputRow;
	}

	/** Clears the current output row and gives it for the next row's values. */
	public TelveTra.Record newRow()
	{
		current.reset(true);
		return current;
	}

	public TelveTra.Record addOutputRecord()
	{
		return newRow();
	}

	/** Sets a value in the current output row. */
	public void setValue(String name, String value)
	{
		current.set(name, value);
	}

	public void setProperty(String name, String value)
	{
		setValue(name, value);
	}

	/** Emits a copy of the current output row (or of the row getOutput was given) and clears it. */
	public void commit()
	{
		// A row given through getOutput is emitted as it is; otherwise the current row is copied
		// with its included flag, so clearing current below leaves the emitted row intact.
		TelveTra.Record row = outputRow.take();
		if (row == null)
		{
			row = new TelveTra.Record();
			row.reset(current);
			row.setIncluded(current.isIncluded());
		}
		output.add(row);
		// The current row is cleared after every commit, whichever row was emitted.
		current.reset(true);
	}

	public void commitRow()
	{
		commit();
	}

	public void emitRow()
	{
		commit();
	}

	public void pushRecord()
	{
		commit();
	}

	/** The rows emitted so far, in order. */
	public Vector<TelveTra.Record> getOutputRecords()
	{
		// The live vector, not a copy: rows committed later show up in it.
		return output;
	}

	/** Runs an operation by name on an input and gives its rows (they are not output here). */
	public Vector<TelveTra.Record> call(String op, TelveTra.Record inputRow) throws ProcessingException
	{
		// The rows are only returned; none are added to this operation's output.
		return context.runOperation(op, inputRow == null ? new ParameterMap("_input") : new ParameterMap("_input", inputRow));
	}

	/** Runs a catalog script with a method and an input and gives the rows it pushed. */
	public Vector<TelveTra.Record> callScript(String script, String method, TelveTra.Record inputRow) throws ProcessingException
	{
		ParameterMap item = inputRow == null ? new ParameterMap("_input") : new ParameterMap("_input", inputRow);
		// The method reaches the script as its "data:httpmethod" input.
		item.put("data:httpmethod", method);
		return context.runScript(script, item);
	}

	/** A request object shared by the scripts and operations of the request. */
	public StateStore getStore(String name)
	{
		// The first call with a name creates the store and registers it; later calls get that same
		// store. An object under the name that is not a StateStore makes the cast throw.
		StateStore store = (StateStore) context.getAttribute(name);
		if (store == null)
		{
			store = new StateStore();
			context.setAttribute(name, store);
		}
		return store;
	}

	/** Runs another operation on the given input; its rows go to this operation's output. */
	public void run(Operation operation, TelveTra.Record inputRow) throws ProcessingException
	{
		ParameterMap item = inputRow == null ? new ParameterMap("_input") : new ParameterMap("_input", inputRow);
		// The nested config shares this output vector, so its rows follow this operation's rows in
		// order; it has its own current row.
		operation.execute(new InputConfig(context, item, output));
	}

	/** The input item the operation runs on, as a record. */
	public TelveTra.Record getSource()
	{
		return input.toRecord();
	}

	/** Runs a listing operation (of tables or files) on an input and gives the rows it lists. */
	public TelveTra.Record[] listFiles(Operation operation, TelveTra.Record source) throws ProcessingException
	{
		Vector<TelveTra.Record> rows = new Vector<TelveTra.Record>();
		// A vector of its own, so the listed rows never reach this operation's output.
		operation.execute(new InputConfig(context, source == null ? new ParameterMap("_input") : new ParameterMap("_input", source), rows));
		return rows.toArray(new TelveTra.Record[0]);
	}

	/**
	 * A reader of rows that a page handler produces with the given options: the handler writes
	 * into a config of its own, whose output rows the reader hands on.
	 */
	public RowReader openReader(PageHandler handler, TelveTra.Record options)
	{
		return new RowReader(new InputConfig(context, new ParameterMap("_input", options), new Vector<TelveTra.Record>()), handler);
	}

	/**
	 * Readies a provider request: each input it reads that the settings do not hold yet is copied
	 * into them, and the request keeps the settings.
	 */
	public void configure(ProviderRequest request, TelveTra.Record settings)
	{
		for (String name : request.getInputs())
		{
			// A value the settings already hold wins over an input of the same name.
			CommonSettingsHelper.setIfEmpty(settings, name, getInput(name));
		}
		request.setSettings(settings);
	}

	/** As configure, with the HTTP call the request is sent as: its Method and URL where the settings give none. */
	public void configureRequest(ProviderRequest request, TelveTra.Record settings, RequestSpec call)
	{
		// Filled before configure, so the call's Method and URL win over inputs named "Method" or
		// "URL".
		if (call != null)
		{
			CommonSettingsHelper.setIfEmpty(settings, "Method", call.getMethod());
			CommonSettingsHelper.setIfEmpty(settings, "URL", call.getUrl());
		}
		configure(request, settings);
	}
}
