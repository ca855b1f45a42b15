/*
 * A Codec that wraps each output or input stream in a PassThroughOutputStream or
 * PassThroughInputStream, ignores the options argument, and returns null for both state and
 * settings.
 */
package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

public class PassThroughCodecFactory implements Codec
{
 	public PassThroughCodecFactory()
	{
	}
 	@Override
 	public OutputStream wrapOutput(OutputStream output, Object options) throws Exception
 	{
 		return new PassThroughOutputStream(output);
 	}

 	@Override
 	public InputStream wrapInput(InputStream input, Object options) throws Exception
 	{
 		return new PassThroughInputStream(input);
 	}

 	@Override
 	public Object getState()
 	{
 		return null;
 	}

 	@Override
 	public Object getSettings()
 	{
 		return null;
 	}
}
