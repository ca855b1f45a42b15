package TelveTra;

/**
 * The 7z filters: BCJ turns the relative addresses of x86 CALL and JMP instructions into absolute
 * ones, which compress better, and back; Delta codes each byte as its difference from the byte
 * distance places before (the property byte is distance - 1).
 */
class FilterCoder extends CompressionCoder
{
	private static final boolean[] MASK_TO_ALLOWED = {true, true, true, false, true, false, false, false};
	private static final int[] MASK_TO_BIT_NUMBER = {0, 1, 2, 2, 3, 3, 3, 3};

	private final boolean encoding;
	private final boolean delta;
	private int distance = 1;
	private final byte[] history = new byte[256];
	private int historyPos;
	/** stream position of the x86 instruction's end, as the address is relative to it */
	private int position = 5;
	private int prevMask;

	FilterCoder(boolean compress, LzmaHeader header)
	{
		super(header);
		encoding = compress;
		// The header's dictSize selects the filter: 3 is Delta, any other value is BCJ.
		delta = header.dictSize == 3L;
	}

	@Override
	public void setProperties(byte[] properties)
	{
		if (delta && properties.length > 0)
		{
			// Property 0 gives distance 1, each byte less the byte before it. Property 255 gives
			// 256, the size of the history.
			distance = (properties[0] & 0xFF) + 1;
		}
	}

	@Override
	public void run() throws ArchiveException
	{
		CoderInput input = getInput(0);
		CoderOutput output = getOutput(0);
		byte[] buffer = new byte[1 << 16];
		int length = 0;
		// An unconverted tail of fewer than 5 bytes is moved to the front, and the next read fills
		// in after it.
		for (int n; (n = input.read(buffer, length, buffer.length - length)) > 0;)
		{
			length += n;
			int done = delta ? delta(buffer, length) : x86(buffer, length);
			output.write(buffer, 0, done);
			System.arraycopy(buffer, done, buffer, 0, length - done);
			length -= done;
		}
		// the last bytes are too few to hold an instruction and stay as they are
		output.write(buffer, 0, length);
	}

	private int delta(byte[] buffer, int length)
	{
		for (int i = 0; i < length; i++)
		{
			// history is a ring of 256 bytes filled backwards (historyPos goes down), so the byte
			// distance places back is at historyPos + distance. & 0xFF wraps negative positions
			// too.
			byte before = history[(distance + historyPos) & 0xFF];
			if (encoding)
			{
				// The encoder stores the original byte and the decoder stores the restored one, so
				// both keep the same history.
				history[historyPos-- & 0xFF] = buffer[i];
				buffer[i] -= before;
			}
			else
			{
				buffer[i] += before;
				history[historyPos-- & 0xFF] = buffer[i];
			}
		}
		return length;
	}

	/**
	 * Converts the E8/E9 instructions that lie wholly in the buffer and returns how many bytes are
	 * done; the rest wait for more input.
	 */
	private int x86(byte[] buffer, int length)
	{
		int prevPos = -1;
		// An opcode needs four address bytes after it, so the last start checked is length - 5.
		int end = length - 5;
		int i;
		for (i = 0; i <= end; i++)
		{
			// The mask 0xFE matches both E8 (CALL) and E9 (JMP).
			if ((buffer[i] & 0xFE) != 0xE8)
			{
				continue;
			}
			// prevPos becomes the distance from the previous opcode. A distance over 3 clears the
			// mask.
			prevPos = i - prevPos;
			if ((prevPos & ~3) != 0)
			{
				prevMask = 0;
			}
			else
			{
				// The mask records, in 3 bits, which of the last bytes were opcodes.
				prevMask = (prevMask << (prevPos - 1)) & 7;
				if (prevMask != 0 && (!MASK_TO_ALLOWED[prevMask]
						|| isAddressByte(buffer[i + 4 - MASK_TO_BIT_NUMBER[prevMask]])))
				{
					prevPos = i;
					prevMask = (prevMask << 1) | 1;
					continue;
				}
			}
			prevPos = i;
			// Only addresses whose top byte is 0x00 or 0xFF are converted.
			if (!isAddressByte(buffer[i + 4]))
			{
				prevMask = (prevMask << 1) | 1;
				continue;
			}
			int src = (buffer[i + 1] & 0xFF) | (buffer[i + 2] & 0xFF) << 8 | (buffer[i + 3] & 0xFF) << 16
					| (buffer[i + 4] & 0xFF) << 24;
			int dest;
			while (true)
			{
				// position + i is the stream offset of the instruction's end. Example: an opcode
				// at stream offset 0 with address 0x10 encodes to 0x15.
				dest = encoding ? src + (position + i) : src - (position + i);
				if (prevMask == 0)
				{
					break;
				}
				int index = MASK_TO_BIT_NUMBER[prevMask] * 8;
				if (!isAddressByte((byte) (dest >>> (24 - index))))
				{
					break;
				}
				src = dest ^ ((1 << (32 - index)) - 1);
			}
			buffer[i + 1] = (byte) dest;
			buffer[i + 2] = (byte) (dest >>> 8);
			buffer[i + 3] = (byte) (dest >>> 16);
			// The top byte is made from bit 24 of dest: set gives 0xFF, clear gives 0x00.
			buffer[i + 4] = (byte) ~(((dest >>> 24) & 1) - 1);
			// Skips the four address bytes just written.
			i += 4;
		}
		// The mask and distance carry into the next call, and position advances by the bytes done.
		prevPos = i - prevPos;
		prevMask = (prevPos & ~3) != 0 ? 0 : prevMask << (prevPos - 1);
		position += i;
		return i;
	}

	/** The top byte of a near address: 0x00 or 0xFF. */
	private static boolean isAddressByte(byte b)
	{
		return b == 0 || b == -1;
	}
}
