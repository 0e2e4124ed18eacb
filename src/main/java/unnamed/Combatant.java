package unnamed;

/**
 * A sprite on the battle field: which unit it shows, its side, its position and the animation it
 * plays. A sub-unit is a plain Combatant; Unit extends it.
 */
public class Combatant {
	public byte unitId;
	public byte teamSide;
	public short posX;
	public short posY;
	public int action;
	public int frameIndex;
	public int frameId;

	public void place(int id, int variant, int side, int x, int y) {
		this.unitId = (byte)id;
		this.teamSide = (byte)side;
		this.posX = (short)x;
		this.posY = (short)y;
	}

	/* Switches the animation and restarts it at its first frame. */
	public void setAction(int nextAction) {
		this.action = nextAction;
		this.frameIndex = 0;
		this.frameId = UnitTables.animationFrames[this.unitId][this.action][(this.frameIndex << 1) + 1];
	}
}
