package TelveTra;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns script text into an element tree and gives each script keyword (an element under the
 * rsb, api or arc prefix) its handler. Handlers are built parent first; a container hears of each
 * child once the child's subtree is complete.
 */
class ElementUtils
{
	static final String NAMESPACE = "http://www.rssbus.com/ns/rsbscript/2";
	/**
	 * Keyed by local name, so rsb:, api: and arc: share one handler per keyword.
	 */
	private static final Hashtable<String, Class> HANDLERS = new Hashtable<String, Class>();

	static
	{
		HANDLERS.put("script", ScriptOperation.class);
		HANDLERS.put("info", InfoSection.class);
		HANDLERS.put("push", PushElement.class);
		HANDLERS.put("set", SetOperation.class);
		HANDLERS.put("setm", SetElement.class);
		HANDLERS.put("check", CheckElement.class);
		HANDLERS.put("call", CallElement.class);
		HANDLERS.put("select", ParamElement.class);
		// select and switch share one handler class.
		HANDLERS.put("switch", ParamElement.class);
		HANDLERS.put("case", CaseBlock.class);
		HANDLERS.put("default", DefaultBlock.class);
		HANDLERS.put("break", BreakElement.class);
		HANDLERS.put("notequals", NotEqualsCondition.class);
		// Both spellings are accepted.
		HANDLERS.put("notequal", NotEqualsCondition.class);
		HANDLERS.put("setc", SetcKeyword.class);
		HANDLERS.put("catch", ErrorHandler.class);
		HANDLERS.put("finally", FinallyBlock.class);
		HANDLERS.put("cache", CacheSection.class);
		HANDLERS.put("code", CodeBlock.class);
		HANDLERS.put("text", TextItem.class);
		HANDLERS.put("render", TemplateRenderer.class);
		HANDLERS.put("match", MatchRule.class);
		// build treats a GroupRule under a SetCommand as that rule's fallback.
		HANDLERS.put("else", GroupRule.class);
	}

	/** Parses a script and builds its handlers; the root element's handler runs the script. */
	public static Element load(String path, String text) throws ProcessingException
	{
		XmlParser parser = new XmlParser(null, null);
		// Namespace awareness is needed so isKeyword can match the script namespace.
		parser.setNamespaceAware(true);
		parser.setFile(new ScriptFile(path));
		try
		{
			parser.parse(text);
			// close is inside the try, so errors raised at the end of input are wrapped the same
			// way.
			parser.close();
		}
		catch (ExceptionUtil e)
		{
			throw new ProcessingException("rsb:parse", "The script " + path + " could not be parsed: " + e.getMessage(), e);
		}
		// "/" finds the root element.
		Element root = parser.findElement("/");
		if (isKeyword(root) && "script".equals(root.getLocalName()))
		{
			// A script given as text (the catalog's) is inline: its path is a name, not a file.
			root.handler = new InlineScriptOperation(root);
			// Marking the root as built makes initialize skip it, so it keeps the inline handler
			// instead of a ScriptOperation.
			root.initialized = true;
		}
		build(root);
		return root;
	}

	private static boolean isKeyword(Element element)
	{
		String name = element.getName();
		// Either the namespace or one of the three prefixes makes an element a keyword.
		return NAMESPACE.equals(element.getNamespace()) || name.startsWith("rsb:") || name.startsWith("api:") || name.startsWith("arc:");
	}

	/** Builds the handler of one element, once; an unknown keyword fails. */
	public static void initialize(Element element) throws ConfigException
	{
		if (element.initialized)
			return;
		// The flag is set before building, so a failing constructor is not run again for this
		// element.
		element.initialized = true;
		// A non-keyword element gets no handler, but build still visits its children.
		if (!isKeyword(element))
			return;
		Class type = HANDLERS.get(element.getLocalName());
		if (type == null)
			throw new ConfigException(element.getName(), "Unknown keyword " + element.getName() + ".", element);
		try
		{
			// Each handler class needs a public constructor taking an Element.
			Constructor constructor = type.getConstructor(Element.class);
			element.handler = constructor.newInstance(element);
		}
		catch (InvocationTargetException e)
		{
			// A ConfigException passes through as is, a ProcessingException keeps its code, and
			// anything else gets the element name as its code.
			if (e.getCause() instanceof ConfigException)
				throw (ConfigException) e.getCause();
			if (e.getCause() instanceof ProcessingException)
				throw new ConfigException(((ProcessingException) e.getCause()).getCode(), e.getCause().getMessage(), element);
			throw new ConfigException(element.getName(), ExceptionUtil.getMessage(e.getCause()), element);
		}
		catch (ReflectiveOperationException e)
		{
			throw new ConfigException(element.getName(), ExceptionUtil.getMessage(e), element);
		}
	}

	private static void build(Element element) throws ProcessingException
	{
		initialize(element);
		// This iterates over a copy because an rsb:else child is removed from the list during the
		// loop.
		Vector children = new Vector(element.getChildren());
		for (int i = 0; i < children.size(); i++)
		{
			Element child = (Element) children.elementAt(i);
			// The child's subtree is finished before its parent hears of it.
			build(child);
			if (child.handler instanceof GroupRule && element.handler instanceof SetCommand)
			{
				// An rsb:else is its rule's fallback, not one of the rule's steps.
				((SetCommand) element.handler).setFallback(child);
				// Removing the child keeps it from being run as one of the rule's steps.
				element.removeChild(child);
			}
			else if (element.handler instanceof ElementContainer)
				((ElementContainer) element.handler).addChild(child);
			else if (element.handler instanceof TagContainer)
				((TagContainer) element.handler).addTag(child);
		}
	}

	/** Runs the handlers of an element's children in order; children without one are skipped. */
	public static void runChildren(Element element, RequestContext context) throws ProcessingException
	{
		// This iterates over a copy so that changes to the child list during a run do not disturb
		// the loop.
		Vector children = new Vector(element.getChildren());
		for (int i = 0; i < children.size(); i++)
		{
			Object handler = ((Element) children.elementAt(i)).handler;
			// Only Executable handlers run; other children are skipped.
			if (handler instanceof Executable)
				((Executable) handler).execute(context);
		}
	}

	/** The value of a named attribute of an element, null when absent; fails on an unknown one. */
	static Hashtable<String, String> readAttributes(Element element, String keyword, String... allowed) throws ConfigException
	{
		Hashtable<String, String> values = new Hashtable<String, String>();
		for (int i = 0; i < element.attributes.size(); i++)
		{
			Attribute a = (Attribute) element.attributes.elementAt(i);
			boolean known = false;
			// Names match ignoring case, but the value is stored under the allowed spelling, e.g.
			// "NAME" is stored under "Name". Absent attributes have no entry.
			for (int k = 0; k < allowed.length; k++)
				if (allowed[k].equalsIgnoreCase(a.getName()))
				{
					values.put(allowed[k], a.getValue());
					known = true;
				}
			// With nothing allowed, any attribute fails.
			if (!known)
				throw new ConfigException(keyword, "Unknown attribute \"" + a.getName() + "\".", element);
		}
		return values;
	}
}
