package TelveTra;

public class ResponseWriter implements ResponseHandler
{
	private MessageProcessor processor = null;
	/**
	 * Holds text not yet written; flushBuffer empties it only after a write succeeds, so text from
	 * a failed write stays here and goes out with the next stage's text.
	 */
	private StringBuffer responses = new StringBuffer();

	public ResponseWriter(MessageProcessor processor)
	{
		// Every render method calls the processor without a null check, so a non-null processor
		// must be supplied.
		this.processor = processor;
	}

	@Override
	public void renderItem(RequestContext requestContext, ParameterMap cachedRequest) throws ProcessingException
	{
		MessageWrapper envelope = new MessageWrapper(cachedRequest);
		// The envelope is marked as not queued before the processor formats it.
		envelope.setQueued(false);
		String response = processor.formatNext(envelope);

		// Null or empty output skips the flush, so the stream is written only when there is text.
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
			// With no output stream the bytes are dropped, yet the buffer is still cleared.
			if (requestContext.outputStream != null)
			{
				requestContext.outputStream.write(responsesBytes);
				requestContext.outputStream.flush();
			}
			responses = new StringBuffer();
		}
		catch (Exception e)
		{
			// Any failure, including in the Base64Codec.b call, is wrapped in a
			// ProcessingException that carries the cause's description.
			throw new ProcessingException("rsb:repsonse", "Unable to write to the response." + "The write failed because of the following error." + ExceptionUtil.describe(e));
		}
	}

	@Override
	public void renderPageEnd(RequestContext requestContext) throws ProcessingException
	{
		String response = processor.formatEnd();
		if (response != null && !response.equals(""))
		{
			responses.append(response);
			flushBuffer(requestContext);
		}
	}

	@Override
	public void renderPageStart(RequestContext requestContext) throws ProcessingException
	{
		// The opening text is formatted from the context's current item, with null as the second
		// argument.
		String response = processor.formatFirst(new MessageWrapper(requestContext.getCurrentItem()), null);
		if (response != null && !response.equals(""))
		{
			responses.append(response);
			flushBuffer(requestContext);
		}
	}
}
