package TelveTra;

/**
 * Base of the XML model objects; each can be duplicated with a public shallow clone.
 */
public class XmlObject implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields shallowly, so the copy shares every object they refer to.
		return super.clone();
	}
}
