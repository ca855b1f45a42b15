/*
 * Wraps a crypto provider whose class is named at run time: the constructor loads that class,
 * makes an instance and checks its type once, and each overridden method then passes its argument
 * to that instance and returns its result unchanged.
 */
package TelveTra;

import java.util.List;

/**
 * A provider chosen by class name: the named class is loaded and made, and every call goes to it.
 */
class ReflectiveCryptoProvider extends CryptoProvider {

	/**
	 * Set only in the constructor, and never null once it returns.
	 */
	private final CryptoProvider target;

	ReflectiveCryptoProvider(String className) throws Exception {
		Object instance = createInstance(Class.forName(className));
		// A null instance also fails this test, so it is refused with the class name in the
		// message like any object of another type.
		if (!(instance instanceof CryptoProvider)) {
			throw new ValidationException(className + " is not a crypto provider.");
		}
		target = (CryptoProvider) instance;
	}

	@Override
	public String getName() {
		return target.getName();
	}

	@Override
	public List getPrimaryNames() throws ValidationException {
		return target.getPrimaryNames();
	}

	@Override
	public List getSecondaryNames() throws ValidationException {
		return target.getSecondaryNames();
	}

	@Override
	public List getTertiaryNames() throws ValidationException {
		return target.getTertiaryNames();
	}

	@Override
	public Descriptor getDescriptor(String value) throws ValidationException {
		return target.getDescriptor(value);
	}

	@Override
	public StreamTransform getEntry(String value) throws ValidationException {
		return target.getEntry(value);
	}

	@Override
	public StreamTransform getFolder(String value) throws ValidationException {
		return target.getFolder(value);
	}

	@Override
	public Group getGroup(String value) throws ValidationException {
		return target.getGroup(value);
	}

	@Override
	public ByteArrayConsumer getHeader(String value) throws ValidationException {
		return target.getHeader(value);
	}

	@Override
	public Index getIndex(String value) throws ValidationException {
		return target.getIndex(value);
	}
}
