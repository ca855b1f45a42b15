package TelveTra;

/**
 * Base of the library's small value objects (XML declarations, schema nodes, parse states,
 * trust requests): each can be duplicated with a public shallow clone.
 */
class AbstractCertificate implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloneable lets Object.clone succeed; the copy is shallow, so it shares any referenced
		// objects.
		return super.clone();
	}
}
