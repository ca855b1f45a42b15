package TelveTra;

import java.sql.ClientInfoStatus;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;

public class ConnectionPropertyChecker {
	public ConnectionPropertyChecker() {
	}

	/**
	 * Validates property.
	 *
	 * @param properties Set of all the valid properties.
	 * @param key property to validate.
	 * @throws SQLException Property is not valid.
	 */
	public void validateProperty(HashSet properties, String key) throws SQLException {
		// Matching uses the set's own equality, so the key must match exactly, including case.
		if (!properties.contains(key)) {
			String msg = Messages.format(ErrorMessages2.resources, "'{0}' is not a valid connection property.", key);
			Hashtable t = new Hashtable();
			// The rejected key is reported with REASON_UNKNOWN_PROPERTY, so callers can tell which
			// property failed.
			t.put(key, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);

			throw new SqlErrorBuilder("Connection", msg, t, null).build();
		}
	}

	//Static methods
	public static void setTokenStoreFactory(Object factory) throws SQLException {
		// Null is refused with an unchecked IllegalArgumentException, not with an SQLException.
		if (factory == null) {
			throw new IllegalArgumentException("Cannot assign null token store factory on connection");
		} else {
			try {
				ConnectionHolder.setTokenStore(new StoreLookup(factory));
			} catch (Exception e) {
				// Any failure while installing the store is rethrown as an SQLException.
				throw ErrorFactory.toSqlException(e);
			}
		}
	}
}
