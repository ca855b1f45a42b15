package TelveTra;

/**
 * A named parameter of a procedure call with its SQL type (java.sql.Types) and value.
 */
public class CallParameter implements BoundParameter {
	private final String name;
	private final int type;
	private final Object value;

	/**
	 * The name may be null; CatalogMetaData binds its values by position that way.
	 */
	public CallParameter(String name, int type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
