package unnamed;

/**
 * Placeholder growth tables read by Unit.
 */
public final class GrowthTables {
	/* [formation] */
	public static int[] formationGrowthRates = { 3, 3, 2, 2, 2 };
	/* ids 67 and 68 */
	public static int[] specialGrowthRates = { 4, 4 };
	public static byte[][] specialBaseStats = { { 70, 60, 80, 50 }, { 60, 80, 60, 70 } };
	/* [unit id 0..66][stat 0..3], growth per level in tenths; rows 50 and 51 also serve 67 and 68 */
	public static byte[][] statGrowth = new byte[67][4];
	/* [formation][generation]: low and high of each of the four base stats */
	public static short[][][] baseStatRanges = new short[5][3][8];

	static {
		for (int id = 0; id < GrowthTables.statGrowth.length; id++) {
			for (int s = 0; s < 4; s++) {
				GrowthTables.statGrowth[id][s] = (byte)(5 + (id + s) % 6);
			}
		}
		for (int f = 0; f < 5; f++) {
			for (int g = 0; g < 3; g++) {
				for (int s = 0; s < 4; s++) {
					GrowthTables.baseStatRanges[f][g][s << 1] = (short)(30 + 5 * g + 2 * s);
					GrowthTables.baseStatRanges[f][g][(s << 1) + 1] = (short)(40 + 5 * g + 2 * s + f);
				}
			}
		}
	}
}
