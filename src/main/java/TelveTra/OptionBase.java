package TelveTra;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;

/**
 * A JDBC driver as a provider uses it: its class name, the identifier rules of its database
 * (five flags, as ColumnFlags orders them) and the driver itself, loaded by class name on first
 * use.
 */
public abstract class OptionBase
{
	/**
	 * Made on first use and kept for the life of this descriptor; getDriver is synchronized so
	 * concurrent first calls make one instance.
	 */
	private Driver driver;

	/** The driver's class name. */
	public abstract String getName();

	public abstract ColumnFlags getFlags();

	/** A fresh descriptor of the same driver. */
	protected abstract OptionBase copy();

	public boolean hasFirstFlag()
	{
		return getFlags().firstFlag();
	}

	public boolean hasSecondFlag()
	{
		return getFlags().secondFlag();
	}

	public boolean hasThirdFlag()
	{
		return getFlags().thirdFlag();
	}

	public boolean hasFourthFlag()
	{
		return getFlags().fourthFlag();
	}

	public boolean hasFifthFlag()
	{
		return getFlags().fifthFlag();
	}

	/** The driver of a class name, with default identifier rules. */
	public static OptionBase forClassName(String className)
	{
		return new NamedOptions(className, new ColumnFlags());
	}

	public static OptionBase ofClassName(String className)
	{
		return forClassName(className);
	}

	/** The java.sql.Driver, made from the class name once. */
	public synchronized Driver getDriver() throws ProcessingException
	{
		if (driver == null)
		{
			try
			{
				// The driver is made directly, not looked up through DriverManager, so it needs no
				// registration but needs an accessible no-argument constructor.
				driver = (Driver) Class.forName(getName()).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException | ClassCastException | LinkageError e)
			{
				// LinkageError is caught too, so a class missing its dependencies also becomes a
				// ProcessingException. A failure is not kept: the next call tries again.
				throw new ProcessingException("[Driver]", "The JDBC driver '" + getName() + "' could not be loaded: " + e);
			}
		}
		return driver;
	}

	/** A connection through the driver; a URL the driver does not take is an error. */
	public Connection connect(String url, Properties properties) throws Exception
	{
		// A JDBC driver returns null rather than throwing for a URL it does not take, hence the
		// check below. Null properties become an empty set.
		Connection connection = getDriver().connect(url, properties == null ? new Properties() : properties);
		if (connection == null)
		{
			throw new ProcessingException("[Driver]", "The JDBC driver '" + getName() + "' does not accept the URL '" + url + "'.");
		}
		return connection;
	}
}
