/*
 * Combines two result codes into one by ranking them and returning the code of the higher rank.
 * The codes 12, -6, 5, 4, -5, 2, 3, 6 and 8 are ranked 0 to 8 in that order, and any other code
 * takes rank 9.
 */
package TelveTra;

final class StateTable
{
	// Result code for each pair of ranks; unknown codes fall into the last row and column.
	private static final int nextState[][] = { { 12, -6, 5, 4, -5, 2, 3, 6, 8, 8 }, { -6, -6, 5, 4, -5, 2, 3, 6, 8, 8 },
			{ 5, 5, 5, 4, -5, 2, 3, 6, 8, 8 }, { 4, 4, 4, 4, -5, 2, 3, 6, 8, 8 }, { -5, -5, -5, -5, -5, 2, 3, 6, 8, 8 },
			{ 2, 2, 2, 2, 2, 2, 3, 6, 8, 8 }, { 3, 3, 3, 3, 3, 3, 3, 6, 8, 8 }, { 6, 6, 6, 6, 6, 6, 6, 6, 8, 8 },
			{ 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 }, { 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 } };

	/**
	 * Example: lookup(12, 3) maps to row 0, column 6 and returns 3; any pair that includes an
	 * unlisted code returns 8.
	 */
	public static int lookup( final int i, final int j )
	{
		return nextState[map( i )][map( j )];
	}

	private static int map( final int misspelled )
	{
		switch( misspelled )
		{
		case 2:
			return 5;
		case 3:
			return 6;
		case -5:
			return 4;
		case 4:
			return 3;
		case -6:
			return 1;
		case 5:
			return 2;
		case 6:
			return 7;
		case 8:
			return 8;
		case 12:
			return 0;
		default:
			return 9;
		}
	}
}
