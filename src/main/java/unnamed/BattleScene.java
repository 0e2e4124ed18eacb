package unnamed;

/**
 * The battle under way; Unit.changeHp resets its mode when a unit falls. Creating a scene makes it
 * the current one.
 */
public final class BattleScene {
	public static BattleScene current;
	public int mode;

	public BattleScene() {
		BattleScene.current = this;
	}
}
