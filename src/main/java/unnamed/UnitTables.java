package unnamed;

/**
 * Placeholder tables read by Unit.
 */
public final class UnitTables {
	/* Talent ids 2k and 2k+1 are the +15%/-15% pair of one stat; see Unit.applySkillEffects. */
	public static String[] talentNames = {
		"Spirit+ (", "Spirit- (", "Vigor+ (", "Vigor- (", "Might+ (", "Might- (", "Guard+ (",
		"Guard- (", "Magic+ (", "Magic- (", "Ward+ (", "Ward- (", "Twin (", "Swift (" };
	public static String[] talentDescriptions = {
		"Spirit cap +15%", "Spirit cap -15%", "Max HP +15%", "Max HP -15%", "Attack +15%",
		"Attack -15%", "Defence +15%", "Defence -15%", "Magic +15%", "Magic -15%",
		"Magic defence +15%", "Magic defence -15%", "Stat 27 doubled", "Stat 12 +20" };
	/* Upper level of each bracket; formationWeights has one row per bracket. */
	public static byte[] levelThresholds = { 10, 20, 30, 40, 50, 60 };
	public static byte[][] formationWeights = {
		{ 6, 3, 1, 0, 0 }, { 4, 4, 2, 0, 0 }, { 2, 4, 3, 1, 0 },
		{ 1, 3, 3, 2, 1 }, { 0, 2, 3, 3, 2 }, { 0, 1, 2, 4, 3 } };
	/* Ids 67 and 68 take [0] and [1]. */
	public static String[] specialUnitNames = { "Warlord", "Sorceress", "Phantom" };
	/* [unit id][action] as (duration, frame id) pairs. */
	public static byte[][][] animationFrames = new byte[69][8][];
	public static byte[] generationLevelCaps = { 40, 50, 60 };

	static {
		for (int id = 0; id < UnitTables.animationFrames.length; id++) {
			for (int a = 0; a < 8; a++) {
				UnitTables.animationFrames[id][a] = new byte[]{ 2, (byte)(a << 1), 2, (byte)((a << 1) + 1) };
			}
		}
	}
}
