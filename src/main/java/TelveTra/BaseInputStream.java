package TelveTra;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream over another, which subclasses read through the input field.
 */
abstract class BaseInputStream extends InputStream
{
	protected InputStream input;

	protected BaseInputStream(InputStream input)
	{
		this.input = input;
	}

	@Override
	public void close() throws IOException
	{
		input.close();
	}
}
