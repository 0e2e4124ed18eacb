package unnamed;

/**
 * Placeholder names for unit ids 0..50.
 */
public final class GameData {
	public static String[] unitNames = new String[51];

	static {
		for (int i = 0; i < GameData.unitNames.length; i++) {
			GameData.unitNames[i] = "General " + i;
		}
	}
}
