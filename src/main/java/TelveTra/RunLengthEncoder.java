package TelveTra;

import java.util.Arrays;

/**
 * The dictionary ids a dictionary writer buffers for its page, in the order written.
 */
public class RunLengthEncoder {
    private int[] values = new int[64];
    private int count;

    public void add(int value) {
        if (count == values.length) {
            // Capacity doubles when full: 64, 128, 256, and so on.
            values = Arrays.copyOf(values, count * 2);
        }
        values[count++] = value;
    }

    public int size() {
        return count;
    }

    public Cursor cursor() {
        return new Cursor();
    }

    /** Walks the ids from the first. */
    public class Cursor {
        /**
         * Reads the encoder's current count and array, so ids added after the cursor was made are
         * walked too.
         */
        private int index;

        public boolean hasNext() {
            return index < count;
        }

        public int next() {
            return values[index++];
        }
    }
}
