/*
 * Holds four separate DataBuffer instances, created with each Buffers object and reachable
 * publicly.
 */
package TelveTra;

class Buffers {

    public DataBuffer headerBuffer = new DataBuffer();
    public DataBuffer bodyBuffer = new DataBuffer();
    public DataBuffer trailerBuffer = new DataBuffer();
    public DataBuffer scratchBuffer = new DataBuffer();

}
