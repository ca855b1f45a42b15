/*
 * Builds and caches, in static fields, a doubling table of the base point and a comb table of
 * TablePoint entries with its recoded words. ensureInitialized must run first, because both
 * builders copy basePoint or ecAdd, which it fills from the generator. Each ensure method
 * double-checks its field around its own lock, so the three lazy builds do not wait on one
 * another.
 */
package TelveTra;

class GroupTables
{
	static public TablePoint[] basePoints = null;
	static public FieldElement[] baseTables;

	//Parameters for generating base table
	static public TableSetup context = null;

	static public int sizeA, sizeB, sizeC;

	//Shared values from which all base tables are derived
	private static PointState baseEC = new PointState();
	private static FieldElement basePoint = new FieldElement();
	private static PointAccumulator ecAdd = new PointAccumulator();

	// constant words passed to the table setup
	private static final int[] all = new int[] { 1420278541, -595116691,
			1916432554, -560775795, 1361693039, 1001465014, -2093622250 };

	/**
	 * Set only after all three shared values are filled.
	 */
	private static Boolean fix = false;
	private static Object tableInitLock = new Object();
	private static Object basePointsLock = new Object();
	private static Object baseTablesLock = new Object();

	public static void ensureInitialized() throws ValidationException
	{
		if (fix == false) {
			synchronized (tableInitLock) {
				if (fix == false) {
					CurveMath.initGenerator(baseEC);
					CurveMath.loadFromState(basePoint, baseEC);
					CurveMath.loadFromElement(ecAdd, basePoint);
					fix = true;
				}
			}
		}
	}

	public static void ensureBasePoints() throws ValidationException
	{
		if (basePoints == null || basePoints.length == 0) {
			synchronized (basePointsLock) {
				if (basePoints == null || basePoints.length == 0) {
					sizeA = 8;
					sizeB = 4;
					sizeC = 14;
					// With 8, 4 and 14 the product is 448, which passes the size check and yields
					// 8 << 3 = 64 points.
					basePoints = buildCombTable(sizeA, sizeB, sizeC);
				}
			}
		}
	}

	public static void ensureBaseTables() throws ValidationException
	{
		if (baseTables == null || baseTables.length == 0) {
			synchronized (baseTablesLock) {
				if (baseTables == null || baseTables.length == 0) {
					baseTables = buildBaseTables();
				}
			}
		}
	}

	public static FieldElement[] buildBaseTables() throws ValidationException
	{
		// Returns the cached array if one exists; otherwise it builds a new array without storing
		// it, which ensureBaseTables does.
		if (baseTables == null || baseTables.length == 0) {
			FieldElement fe = new FieldElement();
			CurveMath.copyElement(fe, basePoint);
			FieldElement[] tempTable = new FieldElement[7 * 64];
			for (int i = 0; i < tempTable.length; i++) {
				tempTable[i] = new FieldElement();
			}

			CurveMath.copyElement(tempTable[0], fe);
			// Entry i is basePoint doubled i times, across 448 entries.
			for (int i = 1; i <= tempTable.length - 1; i++) {
				CurveMath.doubleElement(fe);
				CurveMath.copyElement(tempTable[i], fe);
			}

			return tempTable;
		}

		return baseTables;
	}

	/**
	 * Recoded scalar words produced while building the comb table.
	 */
	static public int[] combTable;

	/**
	 * Builds the comb table of points.
	 * a, b, c: comb parameters. Returns null unless each is at least 1
	 * and a * b * c >= 446.
	 */
	private static TablePoint[] buildCombTable(int a,int b,int c)
								throws ValidationException
	{
		if (a < 1 || b < 1 || c < 1 || a * b * c < 446) {
			return null;
		}

		PointAccumulator buildPoint = new PointAccumulator();
		PointAccumulator u = new PointAccumulator();
		PointTemp t;

		//for normalization
		int[] z = new int[16];

		if (context == null) {
			initContext();
		}
		CurveMath.copyAccumulator(buildPoint, ecAdd);
		t = new PointTemp();
		PointTemp[] tau = new PointTemp[b - 1];
		for (int i = 0; i < tau.length; i++) {
			tau[i] = new PointTemp();
		}

		// Each of the a rows holds 2^(b-1) entries, giving 8 << 3 = 64 for the defaults; the shift
		// binds after b - 1.
		int[][] zs = new int[a << b - 1][];
		int[][] z_inv = new int[a << b - 1][];
		TablePoint[] tempTable = new TablePoint[a << b - 1];
		for (int i = 0; i < tempTable.length; i++) {
			tempTable[i] = new TablePoint();
		}

		for (int i = 0; i < zs.length; i++) {
			zs[i] = new int[16]; z_inv[i] = new int[16];
		}

		int[] combs = new int[28];
		// 448 / 32 + 1 gives 15 words for the defaults; fewer than 14 could not hold the 14 words
		// copied below.
		int blockLen = a * b * c / 32 + 1;
		if (blockLen < 14) {
			throw new ValidationException("Should not happen.");
		}

		int[] intS = new int[blockLen];
		for (int k = 0; k < blockLen; k++) {
			intS[k] = -1;
		}
		// The sum is taken in long arithmetic and the int cast drops the carry; with the defaults
		// 448 % 32 is 0, so the top word goes from -1 to 0.
		intS[blockLen - 1] =
			(int)((intS[blockLen - 1] & 4294967295L)
					+ (1 << (a * b * c % 32) & 4294967295L));

		// recode the scalar into combs
		CurveMath.recodeScalar(intS, blockLen, 0, context);
		// The low bit of the first recoded word sets which half of combs gets the recoded words:
		// bit 1 places them at 14 and the complement at 0.
		int posFirstCombs = 14 * (intS[0] & 1);
		int posSecondCombs = 14 * (~intS[0] & 1);

		for (int k = 0; k <= 13; k++) {
			combs[posFirstCombs + k] = intS[k];
		}

		CurveMath.complementScalar(combs, posSecondCombs, intS, 14, context.constantWords, context.constantLength, -1);
		if (context.topBit > 0) {
			combs[posSecondCombs + context.wordCount - 1] =
				(int)((combs[posSecondCombs + context.wordCount - 1] & 4294967295L)
						+ (1 << context.topBit & 4294967295L));
		}

		combTable = combs;

		for (int j = 0; j <= a - 1; j++) {
			for (int i = 0; i <= b - 1; i++) {
				// u sums buildPoint over the b positions of row j; between positions buildPoint is
				// doubled c times, and tau[i] keeps the first of those doublings for the Gray-code
				// steps.
				if (i > 0) {
					CurveMath.toTemp(t, buildPoint);
					CurveMath.addPoint(u, t);
				} else {
					CurveMath.copyAccumulator(u, buildPoint);
				}

				if (i == b - 1 && j == a - 1) {
					break;
				}

				CurveMath.doublePoint(buildPoint);
				if (i < b - 1) {
					CurveMath.toTemp(tau[i], buildPoint);
				}

				for (int k = 0; k <= c - 2; k++) {
					CurveMath.doublePoint(buildPoint);
				}
			}

			// fill the entries of this row in Gray-code order
			for (int k = 0; k < 1 << b - 1; k++) {
				int grayCode = k ^ k >>> 1;
				// For b = 4, row j fills indexes j*8 to j*8+7 as (row top) XOR grayCode; for j =
				// 0, k = 0, 1, 2 give indexes 7, 6, 4.
				int idx = ((j + 1) << b - 1) - 1 ^ grayCode;

				CurveMath.toTemp(t, u);
				CurveMath.copyTablePoint(tempTable[idx], t.point);
				CurveMath.copyWords(zs[idx], t.z);

				if (k < (1 << b - 1) - 1) {
					int i = 0;
					// j1 is the one bit where the next Gray code differs; the loop turns it into
					// its position i, and u adds tau[i] if that bit is set in the current code,
					// else subtracts it.
					int j1 = k + 1 ^ k + 1 >>> 1 ^ grayCode;
					while (j1 > 1) {
						i++;
						j1 = j1 >>> 1;
					}

					if ((grayCode & (1 << i)) > 0) {
						CurveMath.addPoint(u, tau[i]);
					} else {
						CurveMath.subtractPoint(u, tau[i]);
					}
				}
			}
		}

		//Normalization
		CurveMath.batchInvert(z_inv, zs, a << b - 1);
		for (int j = 0; j <= z_inv.length - 1; j++) {
			CurveMath.multiply(z, tempTable[j].x, z_inv[j]);
			CurveMath.reduce(z);
			CurveMath.copyWords(tempTable[j].x, z);

			CurveMath.multiply(z, tempTable[j].y, z_inv[j]);
			CurveMath.reduce(z);
			CurveMath.copyWords(tempTable[j].y, z);

			CurveMath.multiply(z, tempTable[j].t, z_inv[j]);
			CurveMath.reduce(z);
			CurveMath.copyWords(tempTable[j].t, z);
		}

		if (CurveMath.isZero(z_inv[0]) != 0) {
			throw new ValidationException("Should not happen.");
		}

		return tempTable;
	}

	public static void initContext()
	{
		if (context == null) {
			// Fixed sizes and the all words configure TableSetup once; buildCombTable calls this
			// while context is null.
			int sizeP = 14;
			int keysizeP = 30;
			int randomLenP = all.length;
			context = new TableSetup(sizeP, keysizeP, randomLenP, all);
		}
	}
}
