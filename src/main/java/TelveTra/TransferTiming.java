package TelveTra;

/**
 * When the transfer in progress started and how many bytes it has moved; reset starts the
 * count again from now.
 */
class TransferTiming
{
	private long startMillis;

	private long bytes;

	public void reset()
	{
		// The start and the byte count are reset together, so a count never spans two transfers.
		startMillis = System.currentTimeMillis();
		bytes = 0;
	}
}
