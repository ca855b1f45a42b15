package TelveTra;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The path of a column from the schema root, as the column chunk metadata lists it.
 */
public class ColumnPath {
    private final String[] parts;

    private ColumnPath(String[] parts) {
        this.parts = parts;
    }

    public static ColumnPath get(String[] parts) {
        // Keeps a copy, so later changes to the caller's array do not change equals or hashCode.
        return new ColumnPath(parts.clone());
    }

    public ArrayList<String> toList() {
        // A new list that can be changed, made on every call.
        return new ArrayList<String>(Arrays.asList(parts));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColumnPath && Arrays.equals(parts, ((ColumnPath) o).parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return String.join(".", parts);
    }
}
