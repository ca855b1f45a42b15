/*
 * Holds a long count, depth, index, minimum and maximum values and nine text buffers. The
 * constructor creates the buffers once, and reset zeroes the numbers and clears the buffers in
 * place rather than replacing them. clone relies on Object.clone, which copies fields shallowly,
 * so a clone shares these buffers with the original.
 */
package TelveTra;

public class Stats implements Cloneable {
    private long count = 0;
    private TextBuffer2 sizes = null;
    private TextBuffer2 values = null;
    private TextBuffer2 nulls = null;
    private TextBuffer2 minima = null;
    private TextBuffer2 maxima = null;
    private TextBuffer2 dictionary = null;
    private TextBuffer2 runs = null;
    private TextBuffer2 packed = null;
    private int depth = 0;
    private int index = 0;
    private TextBuffer2 extra = null;
    private long minValue = 0;
    private long maxValue = 0;

    public Stats() {
        this.sizes = new TextBuffer2();
        this.values = new TextBuffer2();
        this.nulls = new TextBuffer2();
        this.minima = new TextBuffer2();
        this.maxima = new TextBuffer2();
        this.dictionary = new TextBuffer2();
        this.runs = new TextBuffer2();
        this.packed = new TextBuffer2();
        this.extra = new TextBuffer2();
        this.reset();
    }

    public void reset() {
        this.count = 0;
        this.depth = 0;
        this.index = 0;
        this.minValue = 0;
        this.maxValue = 0;
        this.sizes.clear();
        this.values.clear();
        this.nulls.clear();
        this.minima.clear();
        this.maxima.clear();
        this.dictionary.clear();
        this.runs.clear();
        this.packed.clear();
        this.extra.clear();
    }

    public long getCount() {
        return this.count;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
