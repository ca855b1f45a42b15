package TelveTra;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What a script declares about itself in rsb:info: its title and attributes, its inputs (with
 * required flags, defaults and allowed values), its columns (attr) and outputs, and the methods
 * its nested scripts answer.
 */
class DataInfo
{
	public String name;
	public String displayName;
	public String elementName;
	public boolean generated = false;
	public String roles;
	public String users;
	/** Inputs that have a default, and those defaults, in declaration order. */
	public Vector paramNames = new Vector();
	public Vector paramValues = new Vector();
	private final Hashtable<String, String> attributes = new Hashtable<String, String>();
	private final Vector<Hashtable<String, String>> inputs = new Vector<Hashtable<String, String>>();
	private final Vector<Hashtable<String, String>> columns = new Vector<Hashtable<String, String>>();
	private final Vector<Hashtable<String, String>> outputs = new Vector<Hashtable<String, String>>();
	private final Hashtable<String, String> methodLocations = new Hashtable<String, String>();
	private String methods = "";

	public DataInfo(String elementName, String name)
	{
		this.elementName = elementName;
		this.name = name;
		this.displayName = name;
	}

	/** Keeps an attribute of the rsb:info element ("title", "description", "other:ishidden"...). */
	public void setAttribute(String attrName, String value)
	{
		// Keys are lowercased, so getAttribute finds an attribute whatever case the script wrote
		// it in.
		attributes.put(attrName.toLowerCase(), value);
		if (attrName.equalsIgnoreCase("title"))
		{
			// The title replaces the name, which the error messages of readInputs also use.
			name = value;
			displayName = value;
		}
		else if (attrName.equalsIgnoreCase("roles"))
			roles = value;
		else if (attrName.equalsIgnoreCase("users"))
			users = value;
	}

	public String getAttribute(String attrName)
	{
		return attributes.get(attrName.toLowerCase());
	}

	/** Declares an input, column (attr) or output from the attributes of its element. */
	public void declare(String kind, Hashtable<String, String> attrs)
	{
		// Kinds other than input, attr and output are ignored. The table is kept as given, not
		// copied.
		if (kind.equals("input"))
		{
			inputs.add(attrs);
			if (attrs.get("default") != null)
			{
				// A default without a name adds a null name, keeping paramNames and paramValues
				// the same length.
				paramNames.add(attrs.get("name"));
				paramValues.add(attrs.get("default"));
			}
		}
		else if (kind.equals("attr"))
			columns.add(attrs);
		else if (kind.equals("output"))
			outputs.add(attrs);
	}

	public Vector<Hashtable<String, String>> getInputs()
	{
		return inputs;
	}

	public Vector<Hashtable<String, String>> getColumns()
	{
		return columns;
	}

	public String getDefaultPrefix()
	{
		return getAttribute("defaultprefix");
	}

	public String getMethods()
	{
		return methods;
	}

	public void setMethods(String methods)
	{
		this.methods = methods == null ? "" : methods;
	}

	/** Notes where the script answering a method is written. */
	public void addMethod(String method, Element element)
	{
		// An absent element or location is recorded as "" rather than null.
		methodLocations.put(method.toLowerCase(), element == null || element.location == null ? "" : element.location);
	}

	/**
	 * Takes from the request's input the values of the declared inputs: all of them where "*" is
	 * declared. A required input that is missing, or a value not among those allowed, fails.
	 */
	public ParameterMap readInputs(ParameterMap input, RequestContext context) throws ProcessingException
	{
		ParameterMap result = new ParameterMap("_input");
		boolean all = false;
		for (int i = 0; i < inputs.size(); i++)
			if ("*".equals(inputs.get(i).get("name")))
				all = true;
		// "*" copies every input first; the declared inputs below then replace their own keys.
		if (all && input != null)
			result.putAll(input);
		for (int i = 0; i < inputs.size(); i++)
		{
			Hashtable<String, String> decl = inputs.get(i);
			String inputName = decl.get("name");
			if (inputName == null || inputName.equals("*"))
				continue;
			// A name ending in "#" is looked up without it first, then as written. For example,
			// "tags#" reads "tags", else "tags#".
			String key = inputName.endsWith("#") ? inputName.substring(0, inputName.length() - 1) : inputName;
			Vector values = input == null ? null : input.getValues(key, true);
			if (values == null && !key.equals(inputName))
				values = input == null ? null : input.getValues(inputName, true);
			if (values == null || values.isEmpty())
			{
				// Only "true", in any case, makes an input required; anything else lets it be
				// skipped.
				if ("true".equalsIgnoreCase(decl.get("required")))
					throw new ProcessingException("rsb:input", "The input '" + key + "' is required by " + name + ".");
				continue;
			}
			String allowed = decl.get("values");
			for (int v = 0; v < values.size(); v++)
			{
				String value = (String) values.get(v);
				// Null values are not checked against the allowed list.
				if (allowed != null && value != null && !isAllowed(allowed, value))
					throw new ProcessingException("rsb:input", "The value '" + value + "' of input '" + key + "' must be one of: " + allowed + ".");
				// The first value replaces whatever "*" copied; later values are appended.
				if (v == 0)
					result.put(key, value);
				else
					result.add(key, value);
			}
		}
		return result;
	}

	/** As readInputs; a resource (.rsd) also takes the values of its declared columns as input. */
	public ParameterMap readResourceInputs(ParameterMap input, RequestContext context) throws ProcessingException
	{
		ParameterMap result = readInputs(input, context);
		for (int i = 0; input != null && i < columns.size(); i++)
		{
			String column = columns.get(i).get("name");
			Vector values = column == null ? null : input.getValues(column, true);
			// Only the first value is taken, and only where no declared input already set the
			// column.
			if (values != null && !values.isEmpty() && result.get(column) == null)
				result.put(column, (String) values.get(0));
		}
		return result;
	}

	private static boolean isAllowed(String allowed, String value)
	{
		// The allowed list is split on commas, and entries are compared trimmed and
		// case-insensitively.
		String[] list = allowed.split(",");
		for (int i = 0; i < list.length; i++)
			if (list[i].trim().equalsIgnoreCase(value.trim()))
				return true;
		return false;
	}

	/**
	 * Writes the declarations as one output item: "info:title", "info:description", and for each
	 * input, attr and output its attributes as "info:input@name" and so on, one value per
	 * declaration.
	 */
	public void writeInfo(RequestContext context) throws ProcessingException
	{
		ParameterMap item = new ParameterMap("info");
		item.put("info:title", name);
		// An absent description is written as "", so the item always has the key.
		item.put("info:description", getAttribute("description") == null ? "" : getAttribute("description"));
		item.put("info:methods", methods);
		writeDeclarations(item, "input", inputs);
		writeDeclarations(item, "attr", columns);
		writeDeclarations(item, "output", outputs);
		context.output(item);
	}

	private static void writeDeclarations(ParameterMap item, String kind, Vector<Hashtable<String, String>> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			Hashtable<String, String> decl = list.get(i);
			// Hashtable enumeration has no defined order, so the values of one key follow no
			// declaration order.
			for (Enumeration<String> e = decl.keys(); e.hasMoreElements();)
			{
				String key = e.nextElement();
				item.add("info:" + kind + "@" + key, decl.get(key));
			}
		}
	}
}
