package TelveTra;

import java.util.Vector;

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
		XmlParser parser = new XmlParser(null, new ErrorListener()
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
		String[] steps = path.substring(1).split("/");
		Element at = null;
		for (int i = 0; i < steps.length; i++)
		{
			String step = steps[i];
			if (step.length() == 0)
				continue;
			Vector candidates = at == null ? singleton(root) : at.getChildren();
			Element next = null;
			if (step.startsWith("[") && step.endsWith("]"))
			{
				int index = Integer.parseInt(step.substring(1, step.length() - 1).trim());
				if (index >= 1 && index <= candidates.size())
					next = (Element) candidates.elementAt(index - 1);
			}
			else
				for (int j = 0; j < candidates.size() && next == null; j++)
					if (((Element) candidates.elementAt(j)).getName().equals(step))
						next = (Element) candidates.elementAt(j);
			if (next == null)
				throw new ProcessingException("xpath", "No element at " + path + ".");
			at = next;
		}
		tree = at == null ? root : at;
	}

	private static Vector singleton(Element e)
	{
		Vector v = new Vector();
		v.addElement(e);
		return v;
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
