package TelveTra;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The state of one script run: the named items ("_input", the default item, items set by
 * rsb:call), the request objects the operations receive ("connection", "query", "statestore",
 * "pageprovider"), the stack of elements being run, and the sink the pushed items go to.
 */
class RequestContext
{
	public ScriptRequest request;
	/** Feed items by feed key, for [ref | url] references. */
	public Hashtable feeds = new Hashtable();
	/** The script file the run started from. */
	public ScriptFile source;
	/** Events recorded while the script runs. */
	public ScriptEvents events = new ScriptEvents();
	public ErrorLogger logger = new ErrorLogger();
	/** The stream the response is written to, or null when the run answers with items only. */
	public java.io.OutputStream outputStream;
	/** The named items of this run, by name ignoring case. */
	public Hashtable<String, ParameterMap> variables = new ItemTable();
	{
		// This instance initializer runs in both constructors, so every context, nested ones
		// included, has its own "_rsb" item bound to itself.
		variables.put("_rsb", new TemplateCacheAttributes(this));
	}
	/** The template call stack and declared parameter names, shared by nested renders. */
	public CallFrame frame = new CallFrame();
	/** The handler this context was made for (rsb:render for a template's context), null at the top. */
	public Object owner;
	private final ClassRegistry registry;
	private final ComponentLoader loader = new ComponentLoader();
	private final ParameterMap input;
	private final ParameterMap defaultItem = new ParameterMap("");
	private final Hashtable<String, Object> attributes;
	private final RecordConsumer sink;
	/**
	 * One list per open capture; output adds each pushed copy to all of them.
	 */
	private final Vector<Vector<ParameterMap>> captures = new Vector<Vector<ParameterMap>>();
	private final Vector<Object> stack = new Vector<Object>();
	private final Vector<ProcessingException> errors = new Vector<ProcessingException>();
	private final ScriptOptions options = new ScriptOptions();
	private String location;

	/**
	 * A run of the script at path, over the caller's input (its values are also the first values
	 * of the default item); pushed items go to sink as MessageWrapper records.
	 */
	public RequestContext(String path, ClassRegistry registry, ParameterMap input, RecordConsumer sink)
	{
		this.request = new ScriptRequest(path);
		this.source = new ScriptFile(path);
		this.registry = registry;
		// A null input becomes an empty item named _input, so getInput never returns null, and
		// child contexts inherit that.
		this.input = input == null ? new ParameterMap("_input") : input;
		this.sink = sink;
		this.attributes = new Hashtable<String, Object>();
		defaultItem.putAll(this.input);
		// putDefault runs after putAll, so the input's own values are already in place when the
		// default is applied.
		defaultItem.putDefault("data:httpmethod", "GET");
		// The item named _input is a new empty item, not the caller's input; getInput returns the
		// caller's input.
		variables.put("_input", new ParameterMap("_input"));
	}

	/** A context for a nested run: shares request, registry and request objects, has its own items. */
	private RequestContext(RequestContext parent, Object owner, RecordConsumer sink, java.io.OutputStream out)
	{
		this.request = parent.request;
		this.feeds = parent.feeds;
		this.source = parent.source;
		this.events = parent.events;
		this.logger = parent.logger;
		this.registry = parent.registry;
		this.input = parent.input;
		// attributes is the parent's own table, so setAttribute in either context shows in both.
		this.attributes = parent.attributes;
		this.sink = sink;
		this.owner = owner;
		this.outputStream = out;
		this.location = parent.location;
		// Not inherited: variables, the default item, captures, stack, errors, options and the
		// loader are new for the child.
		this.frame = parent.frame;
	}

	/**
	 * A context for owner (a template render) that writes to out; its pushed items go to sink, or
	 * to this context's sink when sink is null.
	 */
	public RequestContext createChild(Object owner, RecordConsumer sink, java.io.OutputStream out)
	{
		return new RequestContext(this, owner, sink == null ? this.sink : sink, out);
	}

	/** A resource of the class path under that name ("/" separated), or null when there is none. */
	public java.io.InputStream openStream(String name)
	{
		if (name == null)
			return null;
		String path = StringUtils.normalize(name);
		// Class-loader resource names take no leading slash, so one is removed.
		return RequestContext.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
	}

	/** An item table whose keys compare ignoring case. */
	private static final class ItemTable extends Hashtable<String, ParameterMap>
	{
		@Override
		public synchronized ParameterMap put(String key, ParameterMap value)
		{
			// Only put, get and remove fold keys to lower case, so "Foo" and "foo" name one item.
			// Other lookups, such as containsKey, see the lower-cased keys as stored. A null key
			// in put throws NullPointerException.
			return super.put(key.toLowerCase(), value);
		}

		@Override
		public synchronized ParameterMap get(Object key)
		{
			return key == null ? null : super.get(key.toString().toLowerCase());
		}

		@Override
		public synchronized ParameterMap remove(Object key)
		{
			return key == null ? null : super.remove(key.toString().toLowerCase());
		}
	}

	public ClassRegistry getRegistry()
	{
		return registry;
	}

	public ScriptOptions getOptions()
	{
		return options;
	}

	/** Makes a request object (the connection, the query, ...) available to operations. */
	public void setAttribute(String name, Object value)
	{
		// Names fold to lower case here and in getAttribute. A null value removes the name, and a
		// null name throws NullPointerException.
		if (value == null)
			attributes.remove(name.toLowerCase());
		else
			attributes.put(name.toLowerCase(), value);
	}

	public Object getAttribute(String name)
	{
		return name == null ? null : attributes.get(name.toLowerCase());
	}

	/** The caller's input, as given. */
	public ParameterMap getInput()
	{
		return input;
	}

	/** The unnamed item that references without an item name read. */
	public ParameterMap getCurrentItem()
	{
		return defaultItem;
	}

	public ParameterMap getDefaultItem()
	{
		return getCurrentItem();
	}

	public ParameterMap getParameters()
	{
		return getCurrentItem();
	}

	/** The item of that name, made empty when it does not exist yet. */
	public ParameterMap getItem(String name)
	{
		// A null or empty name always means the default item, never a table entry.
		if (name == null || name.length() == 0)
			return defaultItem;
		ParameterMap item = variables.get(name);
		if (item == null)
		{
			// The item is made and bound on first use, so later lookups of the name return this
			// same object.
			item = new ParameterMap(name);
			variables.put(name, item);
		}
		return item;
	}

	public ParameterMap getNamedItem(String name)
	{
		return getItem(name);
	}

	public ParameterMap getOrCreateItem(String name)
	{
		return getItem(name);
	}

	public ParameterMap getInfoParameters()
	{
		return getItem("_info");
	}

	/** The item of that name, or null when it does not exist. */
	public ParameterMap findItem(String name)
	{
		if (name == null || name.length() == 0)
			return defaultItem;
		return variables.get(name);
	}

	/** Binds an item under a name, replacing any item of that name. */
	public void setItem(String name, ParameterMap item)
	{
		// The given object itself is renamed and bound, not copied. A null item throws
		// NullPointerException.
		item.setName(name);
		variables.put(name, item);
	}

	/** A new unnamed item. */
	public ParameterMap newItem()
	{
		return new ParameterMap("");
	}

	/** Pushes an item to the output, as a copy, so later changes to the item do not reach it. */
	public void output(ParameterMap item) throws ProcessingException
	{
		// The copy keeps the item's key, so a pushed row stays named as its item was.
		ParameterMap copy = new ParameterMap(item.key);
		copy.putAll(item);
		// Every open capture, then the sink, receives the same copy object.
		for (int i = 0; i < captures.size(); i++)
			captures.get(i).add(copy);
		if (sink != null)
			sink.enqueue(new MessageWrapper(copy, true));
	}

	/** Starts keeping a copy of every item pushed from here on. */
	public Vector<ParameterMap> startCapture()
	{
		Vector<ParameterMap> capture = new Vector<ParameterMap>();
		captures.add(capture);
		return capture;
	}

	public void stopCapture(Vector<ParameterMap> capture)
	{
		captures.remove(capture);
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getLocation()
	{
		return location;
	}

	public java.io.OutputStream getOutput()
	{
		return outputStream;
	}

	/** Notes that an element starts running; a script is also noted with its info in the request. */
	public void enter(Object handler)
	{
		stack.add(handler);
		if (handler instanceof ScriptOperation)
		{
			// Scripts are also pushed on the request's operation stack, which leave trims together
			// with the element stack.
			request.operationStack.push(handler);
			DataInfo info = ((ScriptOperation) handler).getInfo();
			if (info != null && info.name != null)
				request.operations.put(info.name, info);
		}
	}

	public void enterElement(Object handler)
	{
		enter(handler);
	}

	/** Notes that the element that runs last ends; leave always follows enter. */
	public void leave(Object handler)
	{
		// The stack is cut at the last occurrence of handler, so elements entered after it and not
		// left are dropped as well. A handler not on the stack changes nothing.
		int i = stack.lastIndexOf(handler);
		if (i >= 0)
			stack.setSize(i);
		int s = request.operationStack.lastIndexOf(handler);
		if (s >= 0)
			request.operationStack.setSize(s);
	}

	public void exit(Object handler)
	{
		leave(handler);
	}

	public void exitElement(Object handler)
	{
		leave(handler);
	}

	/** Keeps an error an element met, with where it happened, before the error travels on. */
	public void fail(Object handler, ProcessingException error)
	{
		// The same error reported by several enclosing elements is kept only once.
		if (!errors.contains(error))
			errors.add(error);
	}

	public void onError(Object handler, ProcessingException error)
	{
		fail(handler, error);
	}

	public void reportError(Object handler, ProcessingException error)
	{
		fail(handler, error);
	}

	public Vector<ProcessingException> getErrors()
	{
		return errors;
	}

	/** The info of the innermost running script that declares one in rsb:info. */
	public DataInfo getInfo()
	{
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			DataInfo info = stack.get(i) instanceof ScriptOperation ? ((ScriptOperation) stack.get(i)).getInfo() : null;
			// Generated infos are skipped, so the innermost declared info wins.
			if (info != null && !info.generated)
				return info;
		}
		return null;
	}

	/**
	 * Runs a script of the catalog (as with data:httpmethod in its input) in a new context that
	 * shares this one's registry and request objects, and gives the rows it pushed.
	 */
	public Vector<TelveTra.Record> runScript(String name, ParameterMap scriptInput) throws ProcessingException
	{
		String text = ScriptCatalog.defaultInstance().getScript(name);
		if (text == null)
			throw new ProcessingException("rsb:script", "The script '" + name + "' could not be found.");
		Element root = ElementUtils.load(name, text);
		PacketQueue queue = new PacketQueue();
		// The child has its own items and sink.
		RequestContext child = new RequestContext(name, registry, scriptInput, queue);
		// The attributes are copied in, so calls to setAttribute inside the child do not reach
		// this context.
		child.attributes.putAll(attributes);
		((Executable) root.handler).execute(child);
		// The rows are drained only after execute returns.
		return new Vector<TelveTra.Record>(queue.drain());
	}

	/** Runs an operation by name on an input item and gives the rows it emitted. */
	public Vector<TelveTra.Record> runOperation(String op, ParameterMap opInput) throws ProcessingException
	{
		Operation operation = loader.loadOperation(op, this);
		InputConfig config = new InputConfig(this, opInput);
		operation.execute(config);
		return config.getOutputRecords();
	}

	/**
	 * Calls an operation with params as its input. With an item name in out, each row the
	 * operation emits becomes that item in turn and the body runs for it (without a body the row is
	 * pushed); without one, the rows are pushed.
	 */
	public void call(String op, String inputNames, String out, Executable body, ParameterMap params) throws ProcessingException
	{
		ParameterMap opInput = new ParameterMap("_input");
		if (inputNames != null)
		{
			String[] names = Base64Codec.split(inputNames, ",", true, false);
			for (int i = 0; i < names.length; i++)
			{
				ParameterMap item = findItem(names[i]);
				// A missing named item is an error, not an empty input.
				if (item == null)
					throw new ProcessingException("rsb:call", "The item '" + names[i] + "' given as input to " + op + " does not exist.");
				opInput.putAll(item);
			}
		}
		// params are added last, after all the named items.
		if (params != null)
			opInput.putAll(params);
		Vector<TelveTra.Record> rows = runOperation(op, opInput);
		for (int i = 0; i < rows.size(); i++)
		{
			ParameterMap row = new ParameterMap(out == null ? "" : out, rows.get(i));
			// Each row is pushed unless there is both an item name and a body; the body runs only
			// when both are given.
			if (out == null || body == null)
			{
				output(row);
				continue;
			}
			// Each row replaces the previous one under out, so after the loop out holds the last
			// row that was run.
			setItem(out, row);
			try
			{
				body.execute(this);
			}
			catch (BreakException stop)
			{
				// A BreakException from the body ends the loop quietly. The remaining rows are
				// neither run nor pushed.
				break;
			}
		}
	}

	public ExpressionFormatter getExpressionFormatter(String name) throws ProcessingException
	{
		return loader.loadItemFormatter(name, this);
	}

	public ScalarFunction getScalarFunction(String name) throws ProcessingException
	{
		// A null name fails here, before the loader is asked.
		if (name == null)
			throw new ProcessingException("rsb:load_formatter", "No formatter name was given.");
		return loader.loadFormatter(name, this);
	}

	public MessageProcessor getUrlFormatter(String name) throws ProcessingException
	{
		return loader.loadFeedFormatter(name, this);
	}

	/** Calls a static method that the registry knows under typeName, with string arguments. */
	public Object invokeStaticFunction(String typeName, String functionName, String[] args) throws ProcessingException
	{
		Method method = loader.loadFunction(typeName, functionName, args, this);
		try
		{
			String[] values = args == null ? new String[0] : args;
			Class[] p = method.getParameterTypes();
			// A method taking a single String[] receives all the arguments as one array, which is
			// why they are wrapped. Otherwise each string is one argument, so the counts must
			// match.
			return method.invoke(null, p.length == 1 && p[0] == String[].class ? new Object[] { values } : (Object[]) values);
		}
		catch (Exception e)
		{
			// Method.invoke wraps the method's own exception in InvocationTargetException, so the
			// message reports the cause.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			throw new ProcessingException("rsb:load_function", "The function '" + functionName + "' failed: " + ExceptionUtil.getMessage(cause), cause);
		}
	}
}
