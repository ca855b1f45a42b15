/*
 * Eager PagedReader whose advance fetches and reads the next row while the cursor is open.
 */
package TelveTra;

class LookaheadScanner extends PagedReader {

	@Override
	protected boolean isLazy() {
		return false;
	}

	@Override
	protected void advance() throws Exception {
		if (cursor.isClosed()) {
			return;
		}
		fetch();
		if (hasRow()) {
			current = readRow();
		}
	}

}
