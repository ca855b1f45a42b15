package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 7z LZMA coder that compresses. Its core codes the whole input as one LZMA stream with no
 * end marker (7z keeps the unpacked size); the five property bytes give lc, lp, pb and the
 * dictionary size, lc 3, lp 0, pb 2 and 1 MiB when none are given.
 */
class LzmaEncoder extends CompressionCoder
{
	static final int NICE_LENGTH = 64;

	final Core core = new Core();
	private byte[] packed = DefaultData.EMPTY_BYTES;

	LzmaEncoder()
	{
		// setProperties hands all five property bytes to Settings.read; a null or empty array
		// keeps lc 3, lp 0, pb 2 and 1 MiB.
		super(196865L);
	}

	@Override
	public void setProperties(byte[] properties)
	{
		core.state.read(properties);
	}

	/**
	 * Compresses data; toBytes returns the stream.
	 */
	void load(byte[] data)
	{
		packed = core.compress(data);
	}

	byte[] toBytes()
	{
		return packed;
	}

	@Override
	public void run() throws ArchiveException
	{
		try
		{
			// The core codes one whole array, so the input is read fully into memory before
			// anything is written.
			load(getInput(0).readAllBytes());
		}
		catch (IOException e)
		{
			throw new ArchiveException(e);
		}
		getOutput(0).write(packed, 0, packed.length);
	}

	/**
	 * The properties of an LZMA stream.
	 */
	static final class Settings
	{
		/** lc 3, lp 0, pb 2 as one byte: (pb * 5 + lp) * 9 + lc */
		static final int DEFAULT_PROPS = 0x5D;

		int lc = 3;
		int lp = 0;
		int pb = 2;
		int dictSize = 1 << 20;

		/**
		 * Reads the 7z property bytes: (pb * 5 + lp) * 9 + lc, then the dictionary size, little
		 * endian. No bytes keep the defaults.
		 */
		void read(byte[] props)
		{
			if (props == null || props.length == 0)
			{
				return;
			}
			int value = props[0] & 0xFF;
			// Five bytes are needed and the first must be below 9 * 5 * 5 = 225, so lc stays in
			// 0..8, lp in 0..4 and pb in 0..4.
			if (props.length < 5 || value >= 9 * 5 * 5)
			{
				throw new ArchiveException("Not supported LZMA properties");
			}
			// 0x5D is 93, which gives lc 93 % 9 = 3, lp 93 / 9 % 5 = 0 and pb 93 / 45 = 2.
			lc = value % 9;
			lp = value / 9 % 5;
			pb = value / 45;
			// Bytes 00 00 10 00 after the first give 0x10 << 16 = 0x100000, which is 1 MiB.
			dictSize = (props[1] & 0xFF) | (props[2] & 0xFF) << 8 | (props[3] & 0xFF) << 16 | (props[4] & 0xFF) << 24;
		}
	}

	/**
	 * Codes a byte array as one LZMA stream with the settings in state.
	 */
	static final class Core
	{
		/** the most one symbol adds to the range encoder's output */
		private static final int SYMBOL_MAX = 32;

		final Settings state = new Settings();

		byte[] compress(byte[] data)
		{
			// The stream rarely outgrows the input by much; when the buffer is too small after
			// all, it is doubled and the data coded again.
			for (int capacity = data.length + (data.length >>> 4) + 1024;; capacity *= 2)
			{
				// Each attempt builds a fresh range encoder and finder, so a retry codes from an
				// empty model and window.
				RangeEncoder2 rc = new RangeEncoder2(capacity);
				GreedyMatchFinder lzma = new GreedyMatchFinder(rc, state.lc, state.lp, state.pb, state.dictSize, 0,
						NICE_LENGTH, 0, 0);
				// Stopping SYMBOL_MAX bytes short of capacity leaves room for the last symbol
				// coded.
				int limit = capacity - SYMBOL_MAX;
				boolean fits = true;
				for (int offset = 0; fits && offset < data.length;)
				{
					// fillWindow may take fewer bytes than offered, so the offset only moves by
					// what it took.
					offset += lzma.buffer.fillWindow(data, offset, data.length - offset);
					fits = lzma.encodeStream(limit);
				}
				if (fits)
				{
					// Until setFinishing, the last bytes of the window are held back and never
					// coded.
					lzma.buffer.setFinishing();
					fits = lzma.encodeStream(limit);
				}
				if (fits)
				{
					// The size flush returns is used as the output buffer's initial capacity.
					ByteArrayOutputStream out = new ByteArrayOutputStream(rc.flush());
					try
					{
						rc.writeTo(out);
					}
					catch (IOException e)
					{
						throw new ArchiveException(e);
					}
					return out.toByteArray();
				}
			}
		}
	}
}
