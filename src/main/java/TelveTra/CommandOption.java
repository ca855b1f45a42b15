package TelveTra;

/**
 * One command line option: a short name (-x), a long name (--name) or both, an optional
 * argument with its display name, and a description.
 */
public class CommandOption {
    private final String shortName;
    private final String longName;
    private final boolean hasArg;
    private final String argName;
    private final String description;

    public CommandOption(String shortName, String longName, boolean hasArg, String argName, String description) {
        // Every option needs a key, so at least one of the two names is required.
        if (shortName == null && longName == null) {
            throw new IllegalArgumentException("An option needs a short or a long name.");
        }
        this.shortName = shortName;
        this.longName = longName;
        this.hasArg = hasArg;
        this.argName = argName;
        this.description = description;
    }

    /** The short name where there is one, else the long name. */
    public String getKey() {
        // Lookups by key use the short name whenever both exist: "v" for -v/--verbose.
        return shortName != null ? shortName : longName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public boolean hasLongName() {
        return longName != null;
    }

    public boolean hasArg() {
        return hasArg;
    }

    public boolean hasArgName() {
        // An empty argument name counts as none.
        return argName != null && argName.length() > 0;
    }

    public String getArgName() {
        return argName;
    }

    public String getDescription() {
        return description;
    }
}
