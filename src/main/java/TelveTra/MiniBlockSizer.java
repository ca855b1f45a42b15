/*
 * Keeps a mini-block size and a page size whose ratio must be a multiple of 8, and encodes both
 * sizes as concatenated varints.
 */
package TelveTra;

public class MiniBlockSizer {
    int miniBlockSize;
    int pageSize;
    int miniBlocksPerPage;

    public MiniBlockSizer(int miniBlockSize, int PageSize) {
        this.miniBlockSize = miniBlockSize;
        this.pageSize = PageSize;
        double tmp = (double) miniBlockSize / (double) PageSize;
        // Checks the ratio: 64 and 8 give 8 and pass, while 64 and 16 give 4 and fail.
        Preconditions.check(tmp % 8 == 0, ("miniBlockSize must be multiple of 8, but it's " + tmp));
        this.miniBlocksPerPage = (int) tmp;
    }

    public ByteSequence toLayout() {
        return ByteSequence.concat(ByteSequence.fromVarInt(miniBlockSize), ByteSequence.fromVarInt(pageSize));
    }
}
