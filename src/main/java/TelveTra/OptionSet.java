package TelveTra;

import java.util.Vector;

/**
 * The options a command line takes, in the order they were given; HelpFormatter lists them.
 */
public class OptionSet {
    /**
     * Insertion order is kept, and it is the order the help listing shows.
     */
    private final Vector<CommandOption> options = new Vector<CommandOption>();

    /**
     * Options are added as given, nulls and duplicates included.
     */
    public OptionSet(CommandOption... options) {
        for (CommandOption option : options) {
            this.options.add(option);
        }
    }

    /** The set's own list, not a copy: adding to it adds an option. */
    public Vector getOptionList() {
        return options;
    }
}
