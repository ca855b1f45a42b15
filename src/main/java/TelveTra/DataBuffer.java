package TelveTra;

/**
 * One growable byte buffer of a Buffers set.
 */
class DataBuffer extends ByteStack
{
	DataBuffer()
	{
		// Adds nothing to ByteStack; it starts as ByteStack's default.
		super();
	}
}
