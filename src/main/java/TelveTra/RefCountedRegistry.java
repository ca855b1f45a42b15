package TelveTra;

import java.util.Hashtable;

/**
 * Keeps one shared task per connection string. It is created on the first acquire and dropped once
 * release() brings its count to 0; a release for an unknown key is ignored.
 */
class RefCountedRegistry {
	// private //

	private Hashtable<String, RefCountedTask> entries = new Hashtable<String, RefCountedTask>();

	// contructor
	public RefCountedRegistry() {
		// super
		super();
	}

	// <summary>
	// Acquires the Object generator.
	// </summary>
	public RefCountedTask acquire(final String connectionString) {
		// synchronized
		synchronized (this.entries) {
			// check if does not exist yet
			if (!this.entries.containsKey(connectionString)) {
				// create model
				this.entries.put(connectionString, new SharedObjectFactory());
			}

			// acquire
			final RefCountedTask Object = this.entries.get(connectionString);

			// The count is raised inside the lock, so a concurrent release cannot remove the entry
			// between lookup and increment.
			Object.acquire();
			return Object;
		}
	}

	// <summary>
	// Releases the Object generator.
	// </summary>
	public void release(final String connectionString) {
		// synchronized
		synchronized (this.entries) {
			// get Object
			final RefCountedTask Object = this.entries.get(connectionString);

			// check if valid
			if (Object == null)
				// cancel
				return;

			// release
			if (Object.release() == 0)
				// remove
				this.entries.remove(connectionString);
		}
	}
}
