/*
 * Base for the coders of an archive pipeline. A coder gets its LzmaHeader from the constructor,
 * which sizes its input list from majorVersion and its output list from minorVersion. Callers then
 * attach inputs and outputs by position, call run, and may call verifyOutputs to check that every
 * output with a known size was fully produced. The static create picks a concrete coder by the
 * header's dictSize value and passes the header's props to it.
 */
package TelveTra;

abstract class CompressionCoder {
	private LzmaHeader coderId;
	protected CoderInputList lengthCoder = new CoderInputList();
	protected CoderOutputList literalCoder = new CoderOutputList();
	protected String methodName;

	protected CompressionCoder(LzmaHeader coderId) {
		this.setHeader(coderId);
	}

	/**
	 * The lookup returns null for a value it does not know, which is reported as an
	 * ArchiveException instead of failing later in setHeader.
	 */
	protected CompressionCoder(long dictSize) {
		LzmaHeader coderId = LzmaHeader.forDictSize(dictSize);
		if (coderId == null) {
			throw new ArchiveException("Not supported coder id:" + dictSize);
		}
		this.setHeader(coderId);
	}

	/**
	 * Resizing both lists here means changing the header after inputs or outputs were set may
	 * change their sizes.
	 */
	public void setHeader(LzmaHeader value) {
		this.coderId = value;
		this.literalCoder.setSize(value.minorVersion);
		this.lengthCoder.setSize(value.majorVersion);
	}

	public LzmaHeader getCoderId() {
		return coderId;
	}

	public void setInput(int position, CoderInput value) {
		lengthCoder.set(position, value);
	}

	public void setOutput(int position, CoderOutput value) {
		literalCoder.set(position, value);
	}

	public CoderOutput getOutput(int position) {
		return literalCoder.get(position);
	}

	public CoderInput getInput(int position) {
		return lengthCoder.get(position);
	}

	public abstract void run()
		throws ArchiveException;

	public void verifyOutputs() {
		int i;
		for (i = 0; i < literalCoder.size(); i++) {
			CoderOutput coder = this.literalCoder.get(i);
			long progress = coder.getExpectedSize();
			// If the total size of the output has been set.
			if ((progress > 0) && (coder.getProcessedSize() < progress)) {
				throw new ArchiveException("Code error");
			}
		}
	}

	public void setProperties(byte[] properties) {
	}

	public boolean isEncrypted() {
		return false;
	}

	public void setMethodName(String name) {
		methodName = name;
	}

	public int getNumStates() {
		if (this.literalCoder != null) {
			return this.literalCoder.size();
		}
		return 1;
	}

	/**
	 * An unmatched dictSize returns null before props are applied; the 197633 branch also yields
	 * null, because coder stays null and setProperties is skipped.
	 */
	public static CompressionCoder create(LzmaHeader header, boolean compress) {
		CompressionCoder coder = null;
		if (196865L == header.dictSize) {
			if (compress)
				coder = new LzmaEncoder();
			else
				coder = new Lzma1Decoder();
		} else if (33L == header.dictSize) {
			if (compress)
				coder = new Lzma2Encoder();
			else
				coder = new Lzma2Decoder();
		} else if (197633L == header.dictSize) {
			// No coder is created for this id.
		} else if (50528515L == header.dictSize) {
			coder = new FilterCoder(compress, header);
		} else if (3L == header.dictSize) {
			coder = new FilterCoder(compress, header);
		} else if (262658L == header.dictSize) {
			coder = new BZip2Coder(compress);
		} else if (0L == header.dictSize) {
			coder = new StreamCopyTask();
		} else if (262408L == header.dictSize) {
			coder = new DeflateCoder(compress);
		} else if (116459265L == header.dictSize) {
			coder = new AesCoder(compress);
		} else {
			return null;
		}

		if (coder != null) {
			coder.setProperties(header.props);
		}
		return coder;
	}
}
