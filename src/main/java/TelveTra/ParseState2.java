/*
 * Parse state holding an element vector, a name table and a nesting depth starting at zero.
 */
package TelveTra;

import java.util.Vector;

class ParseState2 extends AbstractCertificate {
    public Vector elements;
    public TextBuffer2 nameTable;
    public int depth;

    public ParseState2() {
        elements = new Vector();
        nameTable = new TextBuffer2();
        depth = 0;
    }
}
