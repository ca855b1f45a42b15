/*
 * Keeps one process-wide crypto provider in a static field that starts as the default provider,
 * and lets callers swap it by instance, by name or by numeric kind. Named providers other than the
 * default are loaded through ReflectiveCryptoProvider. Subclasses supply three name lists, and the
 * matchesPrimary, matchesSecondary and matchesTertiary methods search them with
 * CryptoUtil.matchesName. The other abstract getters look up individual objects by name.
 */
package TelveTra;

import java.util.List;

abstract class CryptoProvider {

    /**
     * Shared by every caller; each setter below replaces it for all later getProvider calls.
     */
    private static CryptoProvider provider = new DefaultCryptoProvider();

    /**
     * Builds the object with the class's no-argument constructor, so any reflective failure
     * reaches the caller as an exception.
     */
    static public Object createInstance(Class kind) throws Exception {
        return kind.newInstance();
    }

    /**
     * true maps to kind 2 and a FipsCryptoProvider; false maps to kind 1, which createProvider
     * turns into a DefaultCryptoProvider.
     */
    public static void setFipsMode(boolean value) {
        setProvider(createProvider(value ? 2 : 1));
    }

    /**
     * Depends only on the current provider's type, so a FIPS provider passed straight to
     * setProvider also counts.
     */
    public static boolean isFipsMode() {
        return provider instanceof FipsCryptoProvider;
    }

    /**
     * A value that is neither a provider nor a String, null included, leaves the current provider
     * unchanged.
     */
    static public void setProvider(Object value) {
        if (value instanceof CryptoProvider) {
            provider = (CryptoProvider)value;
        }
        else if (value instanceof String) {
            String name = (String) value;
            if (name == null || name.length() == 0 || CryptoUtil.matchesName(name, "/n software Default Crypto Provider")) {
                provider = new DefaultCryptoProvider();
            }
            else {
                try {
                    provider = new ReflectiveCryptoProvider(name);
                }
                catch (Exception e) {
                    // Any failure while loading the named provider is rethrown as error 202, with
                    // the cause's message appended.
                    throw new ArchiveException(e, 202, "Could not set default crypto provider: " + ArchiveException.messageOf(e));
                }
            }
        }
    }

    static public CryptoProvider getProvider() {
        return provider;
    }

    /**
     * Kinds other than 2 and 3, including 1, 0 and negative values, all fall back to the default
     * provider.
     */
    static public CryptoProvider createProvider(int kind) {
        if (2 == kind) {
            return new FipsCryptoProvider();
        }
        if (3 == kind) {
            return new AlternateCryptoProvider();
        }
        return new DefaultCryptoProvider();
    }

    /**
     * Scans the list in order and stops at the first entry that CryptoUtil.matchesName accepts for
     * the target.
     */
    private boolean containsMatch(List names, String target) {
        for (int i = 0; i < names.size(); ++i) {
            if (CryptoUtil.matchesName(target, (String)names.get(i))) {
                return true;
            }
        }
        return false;
    }

    public abstract String getName();
    public abstract List getPrimaryNames() throws ValidationException;
    public abstract List getSecondaryNames() throws ValidationException;
    public abstract List getTertiaryNames() throws ValidationException;
    public abstract Descriptor getDescriptor(String value) throws ValidationException;
    public abstract StreamTransform getEntry(String value) throws ValidationException;
    public abstract StreamTransform getFolder(String value) throws ValidationException;
    public abstract Group getGroup(String value) throws ValidationException;
    public abstract ByteArrayConsumer getHeader(String value) throws ValidationException;
    public abstract Index getIndex(String value) throws ValidationException;

    /**
     * Treats any failure to fetch the name list as no match; the tertiary and secondary versions
     * below do the same.
     */
    public boolean matchesPrimary(String value) {
        try {
            return containsMatch(getPrimaryNames(), value);
        }
        catch (Exception e) {
            return false;
        }
    }

    public boolean matchesSecondary(String value) {
        try {
            return containsMatch(getSecondaryNames(), value);
        }
        catch (Exception e) {
            return false;
        }
    }

    public boolean matchesTertiary(String value) {
        try {
            return containsMatch(getTertiaryNames(), value);
        }
        catch (Exception e) {
            return false;
        }
    }
}
