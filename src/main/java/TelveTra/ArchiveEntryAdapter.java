/*
 * Wraps one ArchiveEntry whose content is held in a byte array, and gives it fixed defaults when
 * it is built. The adapter registers itself as the entry's progress listener and passes each
 * progress value on to an optional ProgressCallback. The setters, getAttribute and reset delegate
 * to the entry and rethrow its ArchiveException as DriverException.
 */
package TelveTra;

/**
 * Simplified wrapper around an ArchiveEntry that works with content held
 * in a memory buffer.
 *
 */
public class ArchiveEntryAdapter implements ProgressListener {
    // -- Declare
    private ArchiveEntry archive;

    /**
     * Optional callback; when it is null, progress notifications are dropped.
     */
    private ProgressCallback listener;

    // -- Initialize
    public ArchiveEntryAdapter() {
        this(null);
    }

    public ArchiveEntryAdapter(ProgressCallback listener) {
        this(listener, null);
    }

    public ArchiveEntryAdapter(ProgressCallback listener, Object session) {
        archive = null;
        this.listener = null;
        this.listener = listener;
        try {
            // Passes this adapter as the listener so the entry's progress reaches notifyProgress;
            // a null session falls back to the adapter itself.
            archive = new ArchiveEntry(this, session == null ? ((Object) (this)) : session);
            // The defaults below are applied while initializing is true. Because the catch ignores
            // ArchiveException, the flag is cleared after setup even when one of these setters
            // throws.
            archive.initializing = true;
            archive.setOverwriteFiles(false);
            archive.setPath("");
            archive.setName("");
            archive.setComment("");
            archive.setLevel(0);
            archive.setPermissions("0755");
            archive.setFlag(false);
            archive.setMode(1);
        } catch (ArchiveException _ex) {
        }
        archive.initializing = false;
    }

    // -- Methods
    public void setContent(byte content[]) {
        try {
            // Stores a clone, so later changes to the caller's array do not reach the entry; null
            // is passed through unchanged.
            archive.setContent(content != null ? (byte[]) content.clone() : null);
        } catch (ArchiveException exception) {
            throw new DriverException(exception);
        }
    }

    public byte[] getContent() {
        return archive.getContent();
    }

    public void setName(String name) {
        try {
            archive.setName(name);
        } catch (ArchiveException exception) {
            throw new DriverException(exception);
        }
    }

    public void setLevel(int level) {
        try {
            archive.setLevel(level);
        } catch (ArchiveException exception) {
            throw new DriverException(exception);
        }
    }

    public void setFlag(boolean flag) {
        try {
            archive.setFlag(flag);
        } catch (ArchiveException exception) {
            throw new DriverException(exception);
        }
    }

    public String getAttribute(String flag) {
        try {
            return archive.getAttribute(flag);
        } catch (ArchiveException exception) {
            throw new DriverException(exception);
        }
    }

    public void reset() {
        try {
            archive.reset();
        } catch (ArchiveException exception) {
            throw new DriverException(exception);
        }
    }

    // -- ProgressListener
    @Override
    public void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

}
