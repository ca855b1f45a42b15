package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class that concatenates arguments
 * into a String array, and passes it to the subclass' buildCommand method.
 * buildCommandWithArgs() may also be overridden, but it is generally easier to extend buildCommand.
 */
public abstract class AbstractFunction {

    /**
     * Subclasses implement buildCommand over the combined parts.
     */
    public AbstractFunction() {
    }

    public abstract String buildCommand(String[] commandParts) throws ProcessingException;

    public String buildCommandWithArgs(String[] parts,
                                          String[] assemblyArguments) throws ProcessingException {
        List<String> partsArray = new ArrayList<String>();
        if(parts != null && parts.length > 0) {
            for(String element : parts) {
                partsArray.add(element);
            }
        }
        // assemblyArguments must not be null, unlike parts; parts come first, then arguments, in
        // order.
        if(assemblyArguments.length > 0) {
            for(String element : assemblyArguments) {
                partsArray.add(element);
            }
        }
        return buildCommand((String[])partsArray.toArray(new String[] {}));
    }
}
