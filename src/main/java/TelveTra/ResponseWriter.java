package TelveTra;

public class ResponseWriter implements ResponseHandler
{
	private MessageProcessor processor = null;
	private StringBuffer responses = new StringBuffer();

	public ResponseWriter(MessageProcessor processor)
	{
		this.processor = processor;
	}

	@Override
	public void a(RequestContext requestContext, ParameterMap cachedRequest) throws ProcessingException
	{
		MessageWrapper envelope = new MessageWrapper(cachedRequest);
		envelope.b(false);
		String response = processor.a(envelope);

		if (response != null && !response.equals(""))
		{
			responses.append(response);
			flushBuffer(requestContext);
		}
	}

	private void flushBuffer(RequestContext requestContext) throws ProcessingException
	{
		try
		{
			byte[] responsesBytes = Base64Codec.b(responses.toString());
			if (requestContext.k != null)
			{
				requestContext.k.write(responsesBytes);
				requestContext.k.flush();
			}
			responses = new StringBuffer();
		}
		catch (Exception e)
		{
			throw new ProcessingException("rsb:repsonse", "Unable to write to the response." + "The write failed because of the following error." + ExceptionUtil.describe(e));
		}
	}

	@Override
	public void b(RequestContext requestContext) throws ProcessingException
	{
		String response = processor.a(new MessageWrapper(requestContext.h()), null);
		if (response != null && !response.equals(""))
		{
			responses.append(response);
			flushBuffer(requestContext);
		}
	}
}
