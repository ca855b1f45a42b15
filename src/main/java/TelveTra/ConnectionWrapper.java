/*
 * Builds a ConnectionComponent with fixed defaults and exposes its entries, banner, configuration
 * and lifecycle as methods with no checked exceptions. The component is constructed with this
 * wrapper, a ResultEvents implementation, as its first argument. Each ResultEvents method here
 * passes its arguments on. Every method that catches ChecksumException after construction rethrows
 * it as RuntimeWrapperException.
 */
package TelveTra;

import java.io.InputStream;

/**
 * Wraps a connection component and forwards its events to an optional
 * listener.
 */
public class ConnectionWrapper
		implements ResultEvents {

	private ConnectionComponent connection = null;
	private ResultSink2 listener = null;

	public ConnectionWrapper() {
		this(null);
	}

	public ConnectionWrapper(ResultSink2 listener) {
		this(listener, null);
	}
	
	/**
	 * A null parent makes the wrapper itself the parent handed to the component.
	 */
	public ConnectionWrapper(ResultSink2 listener, Object parent) {
		this.listener = listener;
		try {
			connection = new ConnectionComponent(this, parent == null ? this : parent);
			// flag raised while the defaults are applied
			connection.configuring = true;

			// The defaults are: disabled, empty host, user, password and path, level 4, and
			// keep-alive and buffering on. A ChecksumException while applying them is dropped, and
			// configuring is cleared afterward either way.
			connection.setEnabled(false);
			connection.setHost("");
			connection.setLevel(4);
			connection.setUser("");
			((ConnectionBase) connection).setPassword("");
			connection.setPath("");
			connection.setKeepAlive(true);
			((ConnectionBase) connection).setBuffered(true);
		} catch (ChecksumException e) {
		}
		connection.configuring = false;
	}

	public int getSize() {
		return connection.getEntries().size();
	}

	/**
	 * pos indexes the same entry list that getSize counts, so valid values run from 0 to getSize()
	 * - 1.
	 */
	public String getNameAt(int pos) {
		return ((EntryInfo) connection.getEntries().elementAt(pos)).getName();
	}

	public String getBanner() {
		return connection.getBanner();
	}

	public String getProperty(String key) {
		try {
			// getProperty declares no throws clause, so RuntimeWrapperException must be unchecked,
			// and callers need not handle ChecksumException.
			return connection.config(key);
		} catch (ChecksumException e) {
			throw new RuntimeWrapperException(e);
		}
	}

	public void setProperty(String key) { 
		try {
			((ConnectionBase) connection).applyConfig(key);
		} catch (ChecksumException e) {
			throw new RuntimeWrapperException(e);
		}
	}

	public void reset() {
		try {
			connection.reset();
		} catch (ChecksumException e) {
			throw new RuntimeWrapperException(e);
		}
	}

	public void load(InputStream in) {
		try {
			((StreamLoader) connection).load(in);
		} catch (ChecksumException e) {
			throw new RuntimeWrapperException(e);
		}
	}

	public void close() {
		try {
			// close() does nothing when connection is null.
			if (connection != null) {
				connection.shutdown();
			}
		} catch (ChecksumException e) {
			throw new RuntimeWrapperException(e);
		}
	}

	@Override
	public void writeFlags(int option, boolean[] optionBuffer) {
		// Each callback is forwarded with its arguments unchanged when a listener exists, and
		// dropped silently otherwise.
		if (listener != null) {
			listener.writeFlags(option, optionBuffer);
		}
	}

	@Override
	public void writeCount(int rowCount) {
		if (listener != null) {
			listener.writeCount(rowCount);
		}
	}

	@Override
	public void writeEntry(String label, int columnType, int columnSize,
			String streamData, boolean[] nullBuffer) {
		if (listener != null) {
			listener.writeEntry(label, columnType, columnSize, streamData, nullBuffer);
		}
	}

	@Override
	public void writeNames(String[] names, boolean[] sortReverse) {
		if (listener != null) {
			listener.writeNames(names, sortReverse);
		}
	}

	@Override
	public void writeBlob(byte[] setIndiciesBuffer, String eventPropertiesBuffer,
			long protoMembers, int writeFuncIndicies) {
		if (listener != null) {
			listener.writeBlob(setIndiciesBuffer, eventPropertiesBuffer, protoMembers, writeFuncIndicies);
		}
	}
}
