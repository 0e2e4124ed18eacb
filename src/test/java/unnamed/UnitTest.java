/*
 * Drives Unit through its public fields and methods, with each test building fresh units from
 * initFromTemplate or initFromRank against a new BattleScene. Stats are read by index, as the
 * assertions show: 10 and 11 hold HP and its maximum, 8 morale, 17 level, 22 experience, 13
 * formation, and 24 and 25 spirit and its cap. The tests cover creation, experience and level-ups,
 * stepped and clamped HP and morale, parent links, skills, talents, buffs, movement and animation
 * fallbacks.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UnitTest {
	private BattleScene scene;

	/**
	 * A new scene per test keeps a mode set by one test from reaching the next, since falls change
	 * BattleScene.current.mode.
	 */
	@BeforeEach
	void newScene() {
		this.scene = new BattleScene();
	}

	/**
	 * The arguments are id, level, formation and generation, followed by the same final 1 that the
	 * example passes.
	 */
	private static Unit general(int id, int level, int formation, int generation) {
		Unit unit = new Unit();
		unit.initFromTemplate(id, level, formation, generation, 1);
		return unit;
	}

	@Test
	void initFromTemplateMakesAFullGeneral() {
		Unit unit = UnitTest.general(20, 5, 0, 1);
		assertTrue(unit.isActive());
		assertEquals(0, unit.teamSide);
		assertEquals(1, unit.stats[23]);
		// Each stat's low and high bounds sit at 2s and 2s+1. For id 20 at level 5, stat 0 has
		// growth 7, and 7*4/10 = 2, so it must lie within 35..45 plus stats[15]*4 plus 2.
		short[] ranges = GrowthTables.baseStatRanges[0][1];
		for (int s = 0; s < 4; s++) {
			int growth = unit.stats[15] * 4 + GrowthTables.statGrowth[20][s] * 4 / 10;
			assertTrue(unit.stats[s] >= ranges[s << 1] + growth && unit.stats[s] <= ranges[(s << 1) + 1] + growth);
		}
		assertEquals(GameData.unitNames[20], unit.unitName);
		assertTrue(unit.stats[11] > 0 && unit.isFullHp() && unit.isFullMorale());
		// id 20 is rank 3: slot 0 takes 30 or 31, slot 1 one of 32..34
		assertEquals(3, unit.stats[16]);
		assertTrue(unit.skillLevels[0][0] >= 30 && unit.skillLevels[0][0] <= 31);
		assertTrue(unit.skillLevels[0][1] >= 32 && unit.skillLevels[0][1] <= 34);
		// The values -1 and -2 are distinct markers, and neither counts as an available skill.
		assertEquals(2, unit.countAvailableSkills());
		assertEquals(-1, unit.skillLevels[0][2]);
		for (int j = 3; j < 8; j++) {
			assertEquals(-2, unit.skillLevels[0][j]);
		}
	}

	@Test
	void initFromRankDrawsTheFormationFromTheLevelBracket() {
		// Two hundred draws make a zero-weight formation very likely to appear if it were allowed.
		// Level 5 falls in bracket 0, weighted {6,3,1,0,0}, and level 45 falls in bracket 4,
		// weighted {0,2,3,3,2}.
		for (int i = 0; i < 200; i++) {
			Unit low = new Unit();
			low.initFromRank(20, 5, 0);
			assertTrue(low.stats[13] <= 2, "bracket 0 weighs formations 3 and 4 at 0");
			Unit high = new Unit();
			high.initFromRank(20, 45, 0);
			assertTrue(high.stats[13] >= 1, "bracket 4 weighs formation 0 at 0");
			assertTrue(high.stats[14] >= 0 && high.stats[14] <= 2);
		}
		// An enemy from a rank lands on side 1 with stats[23] at -1, where a template general has
		// 0 and 1.
		Unit enemy = new Unit();
		enemy.initFromRank(20, 60, 0);
		assertEquals(1, enemy.teamSide);
		assertEquals(-1, enemy.stats[23]);
		assertEquals(60, enemy.stats[17]);
		assertTrue(enemy.isFullHp());
	}

	@Test
	void experienceComesInTenthsAndLevelsUp() {
		Unit unit = UnitTest.general(3, 1, 0, 0);
		int[] before = unit.stats.clone();
		assertEquals(150, unit.calcExpToNextLevel());
		unit.setExperienceTarget(155);
		// By the asserted values, each call adds 15, which is 155/10 rounded down. Two more calls
		// pass the 150 needed, and the level-up keeps the 5 over.
		for (int i = 0; i < 9; i++) {
			unit.applyExperience();
		}
		assertEquals(135, unit.stats[22]);
		assertEquals(1, unit.stats[17]);
		unit.applyExperience();
		unit.applyExperience();
		assertEquals(2, unit.stats[17]);
		assertEquals(5, unit.stats[22], "the leftover carries over");
		for (int s = 0; s < 4; s++) {
			// For id 3 the growth values are 8, 9, 10 and 5, so only stat 2 gains 1 beyond
			// stats[15].
			assertEquals(before[s] + unit.stats[15] + GrowthTables.statGrowth[3][s] / 10, unit.stats[s]);
		}
		assertTrue(unit.stats[11] > before[11] && unit.isFullHp());
		// The generation 0 cap is 40, so a unit at level 2 has 38 levels left.
		assertEquals(UnitTables.generationLevelCaps[0] - 2, unit.getLevelsToCap());
	}

	@Test
	void levelSixtyPinsThenClearsExperience() {
		// At generation 2 the cap is 60, so level 59 can rise only once.
		Unit unit = UnitTest.general(3, 59, 0, 2);
		int need = unit.calcExpToNextLevel();
		unit.setExperienceTarget(need);
		for (int i = 0; i < 10; i++) {
			unit.applyExperience();
		}
		assertEquals(60, unit.stats[17]);
		// At level 60 the experience stays at the full amount instead of carrying over, and the
		// next call clears it.
		assertEquals(need, unit.stats[22]);
		unit.applyExperience();
		assertEquals(0, unit.stats[22]);
		assertEquals(60, unit.stats[17]);
	}

	@Test
	void hpAndMoraleStepTowardTheTargetAndStopAtMax() {
		Unit unit = UnitTest.general(3, 1, 0, 0);
		int hp = unit.stats[11];
		int morale = unit.stats[9];
		// Each call moves a tenth of the target: -5 HP and -2 morale. Twenty more calls reach -50
		// and -20 exactly without passing them.
		unit.setHpTarget(-50);
		unit.setMoraleTarget(-20);
		unit.applyStatDeltas();
		assertEquals(hp - 5, unit.stats[10]);
		assertEquals(morale - 2, unit.stats[8]);
		for (int i = 0; i < 20; i++) {
			unit.applyStatDeltas();
		}
		assertEquals(hp - 50, unit.stats[10]);
		assertEquals(morale - 20, unit.stats[8]);
		// Targets far above the maximum still stop at full HP and morale.
		unit.setHpTarget(1000);
		unit.setMoraleTarget(1000);
		for (int i = 0; i < 20; i++) {
			unit.applyStatDeltas();
		}
		assertTrue(unit.isFullHp() && unit.isFullMorale());
	}

	@Test
	void changeHpAndMoraleAndSpiritAreClamped() {
		Unit unit = UnitTest.general(3, 1, 0, 0);
		int max = unit.stats[11];
		unit.changeHp(-10);
		assertEquals(max - 10, unit.stats[10]);
		unit.changeHp(1000);
		assertTrue(unit.isFullHp());
		unit.addMorale(-10000);
		assertEquals(0, unit.stats[8]);
		unit.addMorale(10000);
		assertTrue(unit.isFullMorale());
		unit.addSpirit(-100000);
		assertEquals(0, unit.stats[24]);
		unit.addSpirit(100000);
		assertEquals(unit.stats[25], unit.stats[24]);
		int cap = unit.stats[25];
		unit.raiseSpiritCap(200);
		assertEquals(cap + 200, unit.stats[25]);
		assertEquals(cap + 200, unit.stats[24]);

		unit.addBuff(22, 3, 1, 1);
		unit.changeHp(-100000);
		assertEquals(1, unit.stats[10], "a type-22 buff keeps 1 HP");
		unit.clearBuffs();
		// The mode is set to 2 first, so the reset to 0 below can be seen.
		this.scene.mode = 2;
		unit.changeHp(-100000);
		assertEquals(0, unit.stats[10]);
		assertEquals(0, unit.state, "an ordinary unit keeps its state");
		assertEquals(0, this.scene.mode);
		// Setting state 12 lets the test see resetHpToMax bring the unit back to ready.
		unit.state = 12;
		unit.resetHpToMax();
		assertTrue(unit.isFullHp() && unit.isReady());

		// Special id 67 falls into state 11 and action 6 and leaves mode 1 alone, while a mode of
		// -1 is still reset to 0.
		Unit special = UnitTest.general(67, 1, 0, 0);
		this.scene.mode = 1;
		special.changeHp(-100000);
		assertEquals(11, special.state);
		assertEquals(6, special.action);
		assertEquals(1, this.scene.mode);
		special.resetHpToMax();
		this.scene.mode = -1;
		special.changeHp(-100000);
		assertEquals(0, this.scene.mode);

		// A never-initialised unit ignores changeHp, so its HP stays 0.
		Unit inactive = new Unit();
		inactive.changeHp(-10);
		assertEquals(0, inactive.stats[10]);
	}

	@Test
	void setParentSharesStatsAndSkills() {
		Unit parent = UnitTest.general(3, 10, 4, 0);
		Unit child = UnitTest.general(67, 1, 0, 0);
		int ownHp = child.stats[11];
		child.setParent(parent);
		assertEquals(1, parent.commanderFlag);
		assertEquals(3, child.stats[39]);
		assertEquals(0, child.stats[16], "rank comes from the parent");
		// The child gains 40% of the parent's maximum HP, so a parent with 200 adds 80.
		assertEquals(ownHp + parent.stats[11] * 40 / 100, child.stats[11]);

		// Passing true widens the rows to 12 columns and copies the parent's first two skills into
		// columns 2 and 3. Passing false returns to 8 columns with -1 there, and column 0 keeps
		// its 50 throughout.
		child.updateInheritedSkills(true);
		assertEquals(12, child.skillLevels[0].length);
		assertEquals(50, child.skillLevels[0][0]);
		assertEquals(parent.skillLevels[0][0], child.skillLevels[0][2]);
		assertEquals(parent.skillLevels[0][1], child.skillLevels[0][3]);
		assertEquals(1, child.skillLevels[2][2]);
		child.updateInheritedSkills(false);
		assertEquals(8, child.skillLevels[0].length);
		assertEquals(50, child.skillLevels[0][0]);
		assertEquals(-1, child.skillLevels[0][2]);
		assertEquals(-1, child.skillLevels[0][3]);

		// Detaching clears the commander flag and stats[39] and restores the child's own maximum
		// HP.
		child.setParent(null);
		assertEquals(0, parent.commanderFlag);
		assertEquals(-1, child.stats[39]);
		assertEquals(ownHp, child.stats[11]);

		// A link and unlink round trip leaves an ordinary unit's four base stats unchanged.
		Unit ordinary = UnitTest.general(5, 6, 1, 0);
		int[] base = {ordinary.stats[0], ordinary.stats[1], ordinary.stats[2], ordinary.stats[3]};
		ordinary.setParent(parent);
		ordinary.setParent(null);
		assertArrayEquals(base, new int[]{ordinary.stats[0], ordinary.stats[1], ordinary.stats[2], ordinary.stats[3]},
			"a parent adds no level growth to an ordinary unit");
	}

	@Test
	void currentSkillComesFromSlotAndRow() {
		// With slot 2 and row 1 set, both the skill and the level are read from column 6.
		Unit unit = UnitTest.general(3, 1, 4, 0);
		unit.skillLevels[0][6] = 7;
		unit.skillLevels[1][6] = 2;
		unit.skillSlot = 2;
		unit.skillRow = 1;
		assertEquals(7, unit.getCurrentSkill());
		assertEquals(2, unit.getCurrentSkillLevel());
		assertEquals(3, unit.countAvailableSkills());
		assertEquals(5, unit.countEmptySkillSlots());
		unit.clearSlot();
		assertEquals(unit.skillLevels[0][0], unit.getCurrentSkill());
		unit.targetIndex = 4;
		unit.skillSlot = 3;
		unit.resetAction();
		assertEquals(0, unit.skillSlot);
		assertEquals(-1, unit.targetIndex);

		// For an enemy, the current skill is the slot number itself, with level 0.
		Unit enemy = new Unit();
		enemy.initFromRank(3, 1, 0);
		enemy.skillSlot = 9;
		assertEquals(9, enemy.getCurrentSkill());
		assertEquals(0, enemy.getCurrentSkillLevel());
	}

	@Test
	void skillsRiseWhenTheirPointsReachTheCost() {
		// Row 2 holds points. Slot 0's 30 points raise it and are cleared, while slot 1 at level 1
		// keeps its 39. A second call finds nothing because the points are gone.
		Unit unit = UnitTest.general(3, 1, 0, 0);
		unit.skillLevels[2][0] = 30;
		unit.skillLevels[1][1] = 1;
		unit.skillLevels[2][1] = 39;
		byte[] ready = unit.collectReadySkills();
		assertArrayEquals(new byte[]{unit.skillLevels[0][0], 1}, ready);
		assertEquals(0, unit.skillLevels[2][0]);
		assertEquals(39, unit.skillLevels[2][1]);
		assertEquals(0, unit.collectReadySkills().length);
	}

	@Test
	void talentsGiveIconTextAndMultipliers() {
		// Talent 4 maps to icon 62, and an empty talent slot gives -1 and an empty text.
		Unit unit = UnitTest.general(3, 1, 3, 0);
		unit.talentIds = new byte[]{4, -1, -1, -1};
		assertEquals(62, unit.getTalentIconIndex(0));
		assertTrue(unit.getTalentDescription(0).startsWith(UnitTables.talentNames[4]));
		assertTrue(unit.getTalentDescription(0).endsWith(UnitTables.talentDescriptions[4]));
		assertEquals(-1, unit.getTalentIconIndex(1));
		assertEquals("", unit.getTalentDescription(1));

		int cap = unit.stats[25];
		// A spirit cap of 200 would become 230 under the +15% talent. Formation 3 is what moves
		// maxLevelCap to 2.
		unit.talentIds = new byte[]{0, 3, 12, 13};
		unit.applyTalentEffects();
		assertEquals(cap * 115 / 100, unit.stats[25]);
		assertEquals(85, unit.stats[28]);
		assertEquals(2, unit.stats[27]);
		assertEquals(2, unit.maxLevelCap, "formation 3 raises the cap");
		assertEquals(20, unit.stats[26]);

		// Fifty rounds check that draws come only from the even ids 0..10, from 12 and 13, or stay
		// -1.
		for (int i = 0; i < 50; i++) {
			unit.talentIds = new byte[]{-1, -1, -1, -1};
			unit.randomizeTalents();
			for (byte id : unit.talentIds) {
				assertTrue(id == -1 || id == 12 || id == 13 || id >= 0 && id <= 10 && id % 2 == 0);
			}
		}
	}

	@Test
	void buffsReplaceRefuseAndPushOut() {
		Unit unit = UnitTest.general(3, 1, 0, 0);
		// The arguments are type, turns, value and slot type. equipBonus[0] is set by hand to the
		// value the buff applied, so its reversal can be checked.
		unit.addBuff(17, 3, 20, 1);
		unit.equipBonus[0] = 20;
		unit.addBuff(17, 3, 10, 1);
		assertEquals(20, unit.findBuff(17)[5], "a weaker buff is refused");
		unit.addBuff(17, 4, -30, 1);
		assertEquals(-30, unit.findBuff(17)[5], "a stronger one replaces it");
		assertEquals(0, unit.equipBonus[0], "and the old bonus is reversed");
		assertEquals(1, unit.countBuffs());

		// The bonus is set to match the -30 buff. Four more buffs fill the five-slot row, and a
		// sixth pushes out type 17 and undoes its -30.
		unit.equipBonus[0] = -30;
		for (int type = 1; type <= 4; type++) {
			unit.addBuff(type, 3, 5, 1);
		}
		unit.addBuff(9, 3, 5, 1);
		assertNull(unit.findBuff(17), "a full row pushes out the oldest");
		assertEquals(0, unit.equipBonus[0]);
		assertNotNull(unit.findBuff(9));
		assertEquals(5, unit.countBuffs());
		unit.removeFirstBuff();
		assertEquals(4, unit.countBuffs());

		// Slot type 0 sends the entry to debuffSlots, which countBuffs leaves out, and clearBuffs
		// empties both rows.
		unit.addBuff(30, 2, -5, 0);
		assertSame(unit.debuffSlots[0], unit.findBuff(30), "slot type 0 is a debuff");
		assertEquals(4, unit.countBuffs());
		unit.clearBuffs();
		assertEquals(0, unit.countBuffs());
		assertNull(unit.findBuff(30));
	}

	@Test
	void deployApproachAndReturnHome() {
		Unit hero = UnitTest.general(3, 1, 0, 0);
		Unit enemy = new Unit();
		enemy.initFromRank(20, 1, 0);
		// The stop is 127 from the hero, so each step moves 63 in x. Two steps reach 74, one short
		// of 73 because the halves round down, while y goes 100, 80, 60.
		hero.deploy(200, 100);
		enemy.deploy(40, 60);
		assertEquals(0, hero.action);
		// the enemy's side puts the stop 33 past it: 40 + 33 = 73
		hero.approachTarget(enemy, 1);
		assertEquals(200 - 127 / 2, hero.posX);
		assertEquals(80, hero.posY);
		hero.approachTarget(enemy, 2);
		assertEquals(200 - 127 / 2 * 2, hero.posX);
		assertEquals(60, hero.posY);
		hero.resetPosition();
		assertEquals(200, hero.posX);
		assertEquals(100, hero.posY);

		// Deploying with zero HP marks the unit removed and inactive and puts it in action 7.
		hero.stats[10] = 0;
		hero.deploy(200, 100);
		assertTrue(hero.isRemoved() && !hero.isActive());
		assertEquals(7, hero.action);
	}

	@Test
	void actionsFallBackAndSubUnitsFollow() {
		Unit unit = UnitTest.general(3, 1, 0, 0);
		unit.frameIndex = 2;
		unit.setAction(3);
		assertEquals(3, unit.action);
		assertEquals(0, unit.frameIndex);
		assertEquals(UnitTables.animationFrames[3][3][1], unit.frameId);
		unit.setAction(5);
		assertEquals(0, unit.action, "ordinary units have no action 5");
		unit.setAction(6);
		assertEquals(0, unit.action);

		// Special id 68 at 1 HP asked for action 0 gets 5, and resetAnimation keeps 5 and reads
		// its frame from row 5.
		Unit special = UnitTest.general(68, 1, 0, 0);
		special.stats[10] = 1;
		special.setAction(0);
		assertEquals(5, special.action, "a slowed special unit falls back to 5");
		special.resetAnimation(0);
		assertEquals(5, special.action);
		assertEquals(UnitTables.animationFrames[68][5][1], special.frameId);

		// Once a parent is set, sub-units follow: action 4 gives them 3, read from row 0 because a
		// bare Combatant keeps unitId 0, and action 7 gives them 0.
		unit.setParent(UnitTest.general(4, 1, 0, 0));
		unit.subUnits = new Combatant[]{new Combatant(), new Combatant()};
		unit.setAction(4);
		assertEquals(3, unit.subUnits[1].action);
		assertEquals(UnitTables.animationFrames[0][3][1], unit.subUnits[1].frameId);
		unit.setAction(7);
		assertEquals(0, unit.subUnits[0].action);

		// A defeated unit gets action 7, yet its frame comes from its own action-0 row.
		unit.action = 2;
		unit.frameIndex = 3;
		unit.stats[10] = 0;
		unit.resetAnimation(0);
		assertEquals(7, unit.action);
		assertEquals(0, unit.frameIndex);
		assertEquals(UnitTables.animationFrames[3][0][1], unit.frameId, "defeated ordinary units read row 0");
	}

	@Test
	void namesAndState() {
		Unit special = UnitTest.general(68, 1, 0, 0);
		assertEquals(UnitTables.specialUnitNames[1], special.unitName);
		assertEquals(1, special.findFactionIndex());
		Unit unit = new Unit();
		assertFalse(unit.isActive());
		// Id 55 lies past the 51 entries in GameData.unitNames, so the name is kept and the
		// faction index is 0.
		unit.unitName = "kept";
		unit.unitId = 55;
		unit.updateNameFromId();
		assertEquals("kept", unit.unitName);
		assertEquals(0, unit.findFactionIndex());

		// Zero spirit leaves the unit not ready, and 10 spirit makes it ready and active.
		unit.stats[24] = 0;
		unit.refreshState();
		assertFalse(unit.isReady());
		unit.stats[24] = 10;
		unit.refreshState();
		assertTrue(unit.isReady() && unit.isActive());
		unit.stats[0] = 41;
		unit.stats[3] = 44;
		unit.snapshotStats();
		assertEquals(41, unit.savedStats[0]);
		assertEquals(44, unit.savedStats[3]);
	}
}
