/*
 * Storage client that copies an object on the server side. copyTo builds the resource path for the
 * source in the configured bucket, sets the destination and overwrite headers, and sends the
 * request. Overwrite is a config setting that reset restores to true. Progress and status
 * callbacks go to the owner when it is a TransferListener.
 */
package TelveTra;

import java.util.Vector;

public class ObjectCopier extends StorageClient<StorageObject, StorageBucket, StoragePart> {
	private Vector copyHeaders;
	private Vector tags;
	private Vector pendingParts;
	private RetryState retryState;
	private TransferTiming timing;
	private boolean overwrite;
    private TransferListener listener;

	public ObjectCopier(Object owner, Object parent) {
		super(owner, parent, 3);

		this.copyHeaders = new Vector();
		this.tags = new Vector();
		this.pendingParts = new Vector();
		this.retryState = new RetryState();
		this.timing = new TransferTiming();
        listener = null;
        // Checked once; without a TransferListener owner, onProgress and onStatus do nothing.
        if (owner instanceof TransferListener)
            listener = (TransferListener) owner;

		this.resetState();
	}

	/**
	 * Shared by the constructor and reset, so new and reset copiers both start with overwrite on
	 * and with cleared retry and timing state.
	 */
	private void resetState() {
		this.overwrite = true;
		this.retryState.reset();
		this.timing.reset();
	}

	@Override
	protected StorageObject newObject() {
		return new StorageObject();
	}

	@Override
	protected StorageBucket newBucket() {
		return new StorageBucket();
	}

	@Override
	protected StoragePart newPart() {
		return new StoragePart();
	}

	@Override
	protected Vector getCopyHeaders() {
		// Recreated if null, so callers never receive null; the next two getters do the same.
		if (this.copyHeaders == null) {
			this.copyHeaders = new Vector();
		}

		return this.copyHeaders;
	}

	@Override
	protected Vector getTags() {
		if (this.tags == null) {
			this.tags = new Vector();
		}

		return this.tags;
	}

	@Override
	protected Vector getPendingParts() {
		if (this.pendingParts == null) {
			this.pendingParts = new Vector();
		}

		return this.pendingParts;
	}

	@Override
	public void reset() throws ArchiveException {
		super.reset();
		this.resetState();
	}

	@Override
	protected String handleConfig(OptionKey key) throws ArchiveException {
		if (key.is("OverwriteOnRename")) {
			if (key.isQuery()) {
				// A query returns the flag as "true" or "false"; a set stores the key's boolean
				// and returns an empty string.
				return this.overwrite + "";
			} else {
				this.overwrite = key.getBoolean();
				return "";
			}
		} else if (!key.is("EnableTransferAcceleration") && !key.is("UseTransferAcceleration")
				&& !key.is("StorageClass") && !key.is("ProductToken") && !key.is("UserToken")
				&& !key.is("UseServerSideEncryption")) {
			return super.handleConfig(key);
		} else {
			// The listed names are refused with error 202 instead of reaching the base class.
			throw new ArchiveException(202, "Unknown config property name \"" + key.getName() + '"' + '.');
		}
	}

	public void copyTo(String source, String dest) throws ArchiveException {
		this.copyObject(source, dest, false);
	}

	private void copyObject(String source, String dest, boolean noxattrs) {
		// Clears anything left from a previous request before this one is built.
		this.clearRequest();
		TextBuffer2 key = new TextBuffer2();
		this.buildResourcePath(settings.getBucket(), source, key);
		this.setHeader("Destination", dest);
		if (this.overwrite) {
			this.setHeader("Overwrite", "true");
		}

		if (noxattrs) {
			this.setHeader("X-Wasabi-Prefix", "true");
		}

		this.sendRequest(key.getText(), 8, "");
	}

    @Override
    public void onProgress(int i, int j, boolean[] k) {
        if (listener != null)
            listener.onProgress(i, j, k);
    }

    @Override
    public void onStatus(int part, String code, String s, long errorcode, String errorMessage, String obj, String i) {
        if (listener != null)
            listener.onStatus(part, code, s, errorcode, errorMessage, obj, i);
    }
}
