package TelveTra;

/**
 * Reads an XML document and walks it by path: select("/a/") makes the root element a current,
 * select("/a/b/") its first child named b, select("/a/[2]") its second child (counted from 1).
 * tree is the current element. Strict reading fails on what a lenient one only reports (an
 * unknown entity).
 */
class ProfileParser
{
	/** The element the last select (or load) made current. */
	public Element tree;
	private final Object errorSink;
	private boolean strict;
	private Element root;
	private XmlParser parser;
	private String firstError;

	public ProfileParser(Object owner, Object errorSink)
	{
		this.errorSink = errorSink;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	/** Reads a whole document; the root element becomes current. */
	public void load(String text) throws ExceptionUtil
	{
		firstError = null;
		parser = new XmlParser(null, new ErrorListener()
		{
			@Override
			public void onError(Exception error)
			{
				if (firstError == null)
					firstError = error.getMessage();
				if (errorSink instanceof ErrorListener)
					((ErrorListener) errorSink).onError(error);
			}
		});
		parser.parse(text);
		parser.close();
		if (strict && firstError != null)
			throw new ExceptionUtil(firstError);
		root = parser.findElement("/");
		tree = root;
	}

	/** Makes the element at path current; fails when there is none. */
	public void select(String path) throws ProcessingException
	{
		if (root == null || path == null || !path.startsWith("/"))
			throw new ProcessingException("xpath", "No document is loaded to select " + path + " in.");
		Element at = parser.findElement(path);
		if (at == null)
			throw new ProcessingException("xpath", "No element at " + path + ".");
		tree = at;
	}

	/** The name of the current element. */
	public String currentName()
	{
		return tree.getName();
	}

	/** The text of the current element. */
	public String currentValue()
	{
		return tree.getText();
	}
}
