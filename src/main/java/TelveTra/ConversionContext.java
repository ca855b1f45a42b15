package TelveTra;

import java.util.TimeZone;

/**
 * The settings of a conversion or a change a dialect writes: the date pattern and zone values are
 * written in, the enabled options, the alteration flags, and how rows are matched (keyMode 1:
 * by the keyColumns).
 */
public class ConversionContext implements Cloneable
{
	public String dateFormat;
	public TimeZone timeZone;
	/** Bits of the options that are on. */
	public int options;
	/** Bits of the alterations allowed (4, 8, 0x10, 0x20: column type, size, drop, name). */
	public int flags;
	public int keyMode;
	public String[] keyColumns;

	public boolean isEnabled(int option)
	{
		return (options & option) != 0;
	}

	/**
	 * The same test as isEnabled, under another name.
	 */
	public boolean allows(int option)
	{
		return isEnabled(option);
	}

	public boolean hasFlag(int flag)
	{
		return (flags & flag) != 0;
	}

	/** A copy whose fields can be changed without changing these. */
	public ConversionContext copy()
	{
		try
		{
			ConversionContext copy = (ConversionContext) super.clone();
			// Only keyColumns is cloned; the copy shares the time zone object with this one.
			copy.keyColumns = keyColumns == null ? null : keyColumns.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen, since the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}
}
