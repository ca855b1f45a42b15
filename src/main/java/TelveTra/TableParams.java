package TelveTra;

/**
 * Size parameters of a table: its buffer, record and page sizes, and its table size with the
 * widths in bits of its entries and keys. Subclasses set their defaults.
 */
class TableParams
{
	protected int bufferSize;
	protected int recordSize;
	protected int pageSize;
	protected int tableSize;
	/**
	 * These default to 0 here; only subclasses give them values.
	 */
	protected int entryBits;
	protected int keyBits;
}
