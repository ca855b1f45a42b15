package TelveTra;

import java.util.Arrays;

/**
 * A stack of shorts that doubles its array when full; CompactProtocol keeps the enclosing
 * structs' last field ids on it.
 */
public class ShortStack {
    private short[] items;
    private int size;

    public ShortStack(int initialCapacity) {
        // A capacity below 1 is raised to 1. Doubling an empty array would leave it empty, and the
        // first push would then overflow it.
        items = new short[Math.max(1, initialCapacity)];
    }

    public void push(short value) {
        if (size == items.length) {
            // Doubling keeps the cost of a push amortized constant, with capacities 1, 2, 4, 8 and
            // so on.
            items = Arrays.copyOf(items, items.length * 2);
        }
        items[size++] = value;
    }

    /**
     * Throws IllegalStateException when nothing was pushed, that is when a restore or sync has no
     * matching reset.
     */
    public short pop() {
        if (size == 0) {
            throw new IllegalStateException("Struct end without a matching struct start");
        }
        return items[--size];
    }
}
