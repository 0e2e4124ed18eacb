/*
 * Builds a scene, a general from a template and an enemy from a rank, and deploys them at x=200
 * and x=40. It then runs one buff, one approach and hit, and a stream of experience, printing each
 * result.
 */
import unnamed.BattleScene;
import unnamed.Unit;

/**
 * Makes a general and an enemy, deploys both, then runs a short exchange through Unit: a buff, a
 * hit and enough experience for a level-up.
 */
public class UnitExample {
	public static void main(String[] args) {
		// The scene must exist before any fall, because Unit.changeHp resets the current scene's
		// mode when a unit drops.
		new BattleScene();
		Unit hero = new Unit();
		hero.initFromTemplate(3, 5, 2, 1, 1);
		Unit enemy = new Unit();
		enemy.initFromRank(20, 12, 0);
		hero.deploy(200, 100);
		enemy.deploy(40, 100);
		UnitExample.print(hero);
		UnitExample.print(enemy);

		hero.addBuff(17, 3, 25, 1);
		System.out.println(hero.unitName + " gains a buff of type 17 for " + hero.findBuff(17)[3]
				+ " turns; active buffs: " + hero.countBuffs());

		hero.approachTarget(enemy, 2);
		// changeHp takes a signed amount, so damage is passed as the negated attack power.
		enemy.changeHp(-hero.getAttackPower());
		System.out.println(hero.unitName + " moves to x=" + hero.posX + " and hits " + enemy.unitName
				+ " for " + hero.getAttackPower() + ": HP " + enemy.stats[10] + "/" + enemy.stats[11]);
		hero.resetPosition();

		int before = hero.stats[11];
		// The target is set 20 past what the next level needs, so the level-up leaves some
		// experience over.
		hero.setExperienceTarget(hero.calcExpToNextLevel() + 20);
		// Twelve calls are more than the eleven that UnitTest needs to reach a target.
		for (int i = 0; i < 12; i++) {
			hero.applyExperience();
		}
		System.out.println(hero.unitName + " gains experience: level " + hero.stats[17] + ", experience "
				+ hero.stats[22] + ", max HP " + before + " -> " + hero.stats[11]);
	}

	private static void print(Unit unit) {
		System.out.println(unit.unitName + ": level " + unit.stats[17] + ", formation " + unit.stats[13]
				+ ", HP " + unit.stats[10] + "/" + unit.stats[11]);
	}
}
