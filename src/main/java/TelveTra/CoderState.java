/*
 * Holds one coding decision for a compressor state: its position, length and distance, and whether
 * it is a literal, a plain match or a rep match. It also owns a RangeEncoder and four probability
 * slots created with it.
 */
package TelveTra;

final class CoderState {
    final RangeEncoder tree;
    final int[] probs = new int[4];
    int pos;
    int len;
    int dist;
    boolean isMatch;
    boolean isRep;
    int repA;
    int repB;

    CoderState() {
    	tree = new RangeEncoder();
    }

    void reset() {
    	pos = 1 << 30;
    }

    void setLiteral(int pos, int len, int dist) {
    	this.pos = pos;
    	this.len = len;
    	this.dist = dist;
    	isMatch = false;
    }

    void setRep(int pos, int repA, int repB, int len,
    	int dist)
    {
    	this.pos = pos;
    	// Stored length folds in repA plus one: repA 2 and len 3 give 6.
    	this.len = repA + len + 1;
    	this.dist = dist;
    	isMatch = true;
    	isRep = true;
    	this.repA = repA;
    	this.repB = repB;
    }

    void setMatch(int pos, int len, int dist) {
    	this.pos = pos;
    	this.len = len + 1;
    	this.dist = dist;
    	isMatch = true;
    	isRep = false;
    }
}
