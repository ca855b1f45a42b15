package TelveTra;

import java.util.Vector;

/**
 * An item whose attributes are worked out when asked for rather than stored (the _rsb item):
 * reading, setting and listing its attributes go to getAttribute, setAttribute and
 * getAttributeNames. A name may carry the item's prefix ("_rsb:script").
 */
abstract class AttributeBase extends ParameterMap
{
	/** The item's name, which attribute names may be prefixed with. */
	protected String prefix;

	/** The attributes whose names match name ("*" for all), as an item. */
	public abstract ParameterMap withName(String name, boolean flag);

	public abstract String getAttribute(String name, boolean flag) throws ProcessingException;

	@Override
	public abstract void setAttribute(String name, String value) throws ProcessingException;

	public abstract Vector getAttributeNames(String name, boolean flag);

	private String local(String name)
	{
		// With prefix _rsb, "_RSB:script" gives "script". Names without the prefix and its colon
		// pass through unchanged.
		if (prefix != null && name != null && name.regionMatches(true, 0, prefix + ":", 0, prefix.length() + 1))
			return name.substring(prefix.length() + 1);
		return name;
	}

	@Override
	public Vector getValues(String name, boolean ph)
	{
		String value;
		try
		{
			value = getAttribute(local(name), ph);
		}
		catch (ProcessingException e)
		{
			// A ProcessingException from getAttribute leaves this method as a
			// RuntimeWrapperException.
			throw new RuntimeWrapperException(e);
		}
		// A missing attribute gives null rather than an empty Vector.
		if (value == null)
			return null;
		Vector values = new Vector();
		values.add(value);
		return values;
	}

	@Override
	public void put(String name, String value) throws ProcessingException
	{
		setAttribute(local(name), value);
	}

	@Override
	public Vector getNames(String namePrefix, boolean ph)
	{
		// The name prefix is passed on as given, without the item's prefix removed.
		return getAttributeNames(namePrefix, ph);
	}

	@Override
	public ParameterMap select(String ref, boolean ph)
	{
		return withName(local(ref), ph);
	}
}
