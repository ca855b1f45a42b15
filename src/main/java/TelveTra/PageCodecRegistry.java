/*
 * Builds and caches page compressors and decompressors keyed by CodecSpec, each backed by a Codec
 * resolved from the spec's codec name. Codec instances are cached in codecsByName, and one encode
 * state and one decode state per codec instance are stored and handed to every compressor or
 * decompressor built for that codec, so these wrappers share mutable state; that is why Snappy and
 * Gzip state is reset before each use. A spec with a null codec name yields a wrapper that returns
 * its input unchanged. Unsupported names fail when the wrapper is first requested.
 */
package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class PageCodecRegistry
{
	/**
	 * Keyed by Codec instance; since codecs are cached by name, all specs naming the same codec
	 * share one state here.
	 */
	private HashMap<Codec, Object> decodeStates = new HashMap<>();
	private HashMap<Codec, Object> encodeStates = new HashMap<>();
	protected WriterOptions factory;
	private final int bufferSize;
	public HashMap<String, Codec> codecsByName;

	private HashMap<CodecSpec, PageCompressor> compressorCache = new HashMap<>();
	private HashMap<CodecSpec, PageDecompressor> decompressorCache = new HashMap<>();

	/**
	 * Reuses the stored encode state for the codec or creates one and stores it, so later
	 * compressors for the same codec share it; a null codec gets a null state.
	 */
	private PageCompressor createCompressor(CodecSpec spec) throws Exception
	{
		PageCompressor pc = new PageCompressor(bufferSize);
		pc.codec = getCodec(spec);
		if(pc.codec != null)
		{
			if(encodeStates.containsKey(pc.codec))
			{
				pc.codecState = encodeStates.get(pc.codec);
			} else
			{
				pc.codecState = pc.codec.createEncodeState();
			}
			encodeStates.put(pc.codec, pc.codecState);

		} else
		{
			pc.codecState = null;
		}

		pc.spec = spec;
		return pc;
	}

	/**
	 * Same sharing rule as createCompressor but with decode states; unlike the compressor, no spec
	 * is recorded on the result.
	 */
	private PageDecompressor createDecompressor(CodecSpec spec) throws Exception
	{
		PageDecompressor pc = new PageDecompressor();
		pc.codec = getCodec(spec);
		if(pc.codec != null)
		{
			if(decodeStates.containsKey(pc.codec))
			{
				pc.codecState = decodeStates.get(pc.codec);
			} else
			{
				pc.codecState = pc.codec.createDecodeState();
			}
			decodeStates.put(pc.codec, pc.codecState);

		} else
		{
			pc.codecState = null;
		}

		return pc;
	}

	public class PageCompressor
	{

		public CodecSpec getSpec()
		{
			return spec;
		}
		public Codec codec;
		public Object codecState;
		/**
		 * One buffer per compressor, with initial capacity from the registry's bufferSize, cleared
		 * at the start of each compress call.
		 */
		private ByteArrayOutputStream buffer;
		public CodecSpec spec;

		public PageCompressor(int buffersize)
		{
			buffer = new ByteArrayOutputStream(buffersize);
		}

		/**
		 * Returns data itself when there is no codec. Otherwise it streams all bytes through the
		 * codec's output stream into the buffer and then calls compress() on that stream, which
		 * must be a CompressingOutputStream or a ClassCastException follows.
		 */
		public ByteSequence compress(ByteSequence data) throws Exception
		{
			if(this.codec == null)
				return data;

			buffer.reset();

			// the codec state is shared, so it is reset before each use
			if(codecState != null)
			{
				if(codec instanceof SnappyCodec)
				{
					((SnappyState) codecState).reset();
				}

				if(codec instanceof GzipCodec)
				{
					((GzipState) codecState).reset();
				}
			}
			OutputStream tmpOut = codec.createOutputStream(buffer, codecState);

			data.writeTo(tmpOut);

			((CompressingOutputStream) tmpOut).compress();

			return ByteSequence.fromBuffer(buffer);
		}
	}

	public class PageDecompressor
	{
		Codec codec;
		Object codecState;

		PageDecompressor()
		{
		}

		/**
		 * The codec's input stream over data is read by ByteSequence.fromStream together with
		 * uncompressedSize to build the result; with no codec the (possibly copied) input comes
		 * back as is.
		 */
		public ByteSequence decompress(ByteSequence data, int uncompressedSize) throws Exception
		{
			// slices are copied into a fresh Binary first
			if(data instanceof ByteSequence.Slice)
			{
				Binary binCopy = new Binary(0);
				// Offset and length are kept, so the new slice covers the same range within the
				// copied bytes.
				int offset = ((ByteSequence.Slice) data).offset;
				int length = ((ByteSequence.Slice) data).length;
				byte[] newdata = ((ByteSequence.Slice) data).bytes.toByteArray();
				binCopy.write(newdata);
				data = new ByteSequence.Slice(binCopy, offset, length);
			}
			if(this.codec == null)
				return data;

			if(codec instanceof SnappyCodec)
			{
				((SnappyState) codecState).reset();
			}

			if(codec instanceof GzipCodec)
			{
				((GzipState) codecState).reset();
			}

			InputStream tmpInput = codec.createInputStream(data.toInputStream(), codecState);
			ByteSequence decompressedSequence = ByteSequence.fromStream(tmpInput, uncompressedSize);

			return decompressedSequence;
		}
	}

	/**
	 * bufferSize is only used as the starting capacity of each compressor's output buffer.
	 */
	public PageCodecRegistry(WriterOptions factory, int bufferSize)
	{
		this.factory = factory;
		this.bufferSize = bufferSize;
		this.codecsByName = new HashMap<>();
	}

	/**
	 * Memoises one compressor per spec, relying on CodecSpec equality for hits, so equal specs
	 * share one compressor and its buffer.
	 */
	public PageCompressor getCompressor(CodecSpec spec) throws Exception
	{
		PageCompressor compressor = compressorCache.get(spec);
		if(compressor == null)
		{
			compressor = createCompressor(spec);
			compressorCache.put(spec, compressor);
		}

		return compressor;
	}

	PageDecompressor getDecompressor(CodecSpec spec) throws Exception
	{
		PageDecompressor dc = decompressorCache.get(spec);
		if(dc == null)
		{
			dc = createDecompressor(spec);
			decompressorCache.put(spec, dc);
		}

		return dc;
	}

	/**
	 * Looks up the exact name first, then matches known names case-insensitively; the cache key is
	 * the name as given, so "gzipcodec" and "GZIPCodec" create two codec instances with separate
	 * states. Unknown names throw.
	 */
	protected Codec getCodec(CodecSpec spec) throws Exception
	{
		String codecName = spec.getCodecName();
		if(codecName == null)
			return null;

		Codec codec = codecsByName.get(codecName);
		if(codec != null)
		{
			return codec;
		}
		if(codecName.equalsIgnoreCase("GZIPCodec"))
		{
			codec = new GzipCodec(this.factory);
		} else if(codecName.equalsIgnoreCase("SnappyCodec"))
		{
			codec = new SnappyCodec(this.factory);
		} else if(codecName.equalsIgnoreCase("ZSTDCodec"))
		{
			// ZSTD names map to the Zstandard codec.
			codec = new ZstdCodec();
		} else
		{
			throw new Exception("Compression '"+ codecName +"' is not supported yet in this driver.");
		}
		codecsByName.put(codecName, codec);
		return codec;
	}
}
