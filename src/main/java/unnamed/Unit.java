/*
 * A battle unit whose values all live in the 49-entry stats array. It is built either from a
 * chosen formation and generation (initFromTemplate) or from a level-weighted random draw
 * (initFromRank). Both paths run computeBaseStats, applyStartingSkills and initDefaults in that
 * order, so talents that scale spirit act on the already rolled spirit, and talent multipliers are
 * in place before maximum HP and morale are derived. Experience, HP and morale change gradually: a
 * set...Target call fixes a goal and a step of one tenth of the change, and each applyExperience
 * or applyStatDeltas call moves one step through RandomUtil.approach. A unit may be linked to a
 * parent, from which it inherits skills and a formation-based share of derived stats, and its
 * action changes are passed down to subUnits.
 */
package unnamed;

public final class Unit extends Combatant {
	public byte actionPhase = 0;
	public boolean marked;
	public short spiritPoints;
	public byte markerByte;
	public byte flagByte;
	public byte codeByte;
	public String unitName = "";
	public byte groupByte;
	public byte skillRow;
	public int experienceTarget;
	public Unit parentUnit;
	private int expStep;
	public int rankIndex;
	/**
	 * Indexed by role: 10 is clamped to 11 and 8 to 9 as current to maximum, 17 is the level, 22
	 * experience, 13 formation, 14 generation, 16 troop type, 24 and 25 current and maximum
	 * spirit, 39 the parent id, and 28, 29, 30, 46, 47 and 48 are percentage multipliers that
	 * start at 100.
	 */
	public int[] stats = new int[49];
	public int[] equipIds;
	public byte spiritEnabled = 1;
	public boolean primaryClass;
	public int maxLevelCap = 1;
	/**
	 * Row 0 holds skill ids (-1 empty, -2 locked by formation), row 1 each skill's level, and row
	 * 2 per-slot points spent by collectReadySkills, which updateInheritedSkills also uses to mark
	 * skills copied from the parent; the rows start at 8 entries and grow to 12 while a parent's
	 * skills are inherited.
	 */
	public byte[][] skillLevels = new byte[3][8];
	/* 武将技能等级对应的修练点上限
	 * [武将技能等级] */
	private static byte[] skillCostTable = { 30, 40, 50 };
	/**
	 * Up to four talent ids, -1 meaning empty; applyTalentEffects reads every entry.
	 */
	public byte[] talentIds = {-1, -1, -1, -1};
	public byte commanderFlag = 0;
	public int[] savedStats;
	public short[] equipBonus = new short[8];
	public int reserveCount;
	public boolean isInjured;
	/**
	 * hpDelta and moraleDelta each hold a {goal, step} pair for applyStatDeltas and are created on
	 * the first set...Target call.
	 */
	public int[] hpDelta;
	public int[] moraleDelta;
	public Combatant[] subUnits;
	public short targetIndex = -1;
	public byte state;
	/**
	 * Position recorded by place; approachTarget starts from it and resetPosition restores it.
	 */
	private short homeX;
	private short homeY;
	public byte dutyCode;
	/**
	 * Each slot is seven shorts: [0] nonzero while active, [3] and [4] the duration, [5] the
	 * signed amount, [6] the effect type matched by findBuff and addBuff; debuffSlots uses the
	 * same layout.
	 */
	public short[][] buffSlots = new short[5][7];
	public short[][] debuffSlots = new short[5][7];
	public byte pendingOrder;
	public boolean canCounter;
	public byte skillSlot;
	public int turnCounter;
	public short selectionValue;
	public short auxValue;

	/**
	 * stats[39] of -1 means no parent, and state -1 keeps isActive false until an init method sets
	 * state 0.
	 */
	public Unit() {
		this.stats[28] = 100;
		this.stats[29] = 100;
		this.stats[27] = 1;
		this.stats[30] = 100;
		this.stats[46] = 100;
		this.stats[47] = 100;
		this.stats[48] = 100;
		this.stats[40] = 100;
		this.stats[39] = -1;
		this.state = -1;

	}

	/* 天赋图标索引 */
	public final int getTalentIconIndex(int slot) {
		if (this.talentIds[slot] == -1) {
			return -1;
		}
		// Talent icons follow index 58, so talent 3 uses icon 61.
		return 58 + this.talentIds[slot];
	}

	public final String getTalentDescription(int slot) {
		if (this.talentIds[slot] == -1) {
			return "";
		}
		return UnitTables.talentNames[this.talentIds[slot]] + "\u5929\u8d4b)" + "#\u56de"
				+ UnitTables.talentDescriptions[this.talentIds[slot]];
	}

	public final void resetAction() {
		this.actionPhase = 0;
		this.skillSlot = 0;
		this.skillRow = 0;
		this.turnCounter = 0;
		this.selectionValue = 0;
		this.targetIndex = -1;
	}

	/**
	 * States -1 and 12 both count as out of play, and changeHp ignores units in either.
	 */
	public final boolean isActive() {
		if (this.state != -1 && this.state != 12) {
			return true;
		}
		return false;
	}

	public final boolean isRemoved() {
		if (this.state == 12) {
			return true;
		}
		return false;
	}

	public final void setExperienceTarget(int goal) {
		// The goal is absolute experience. The step is a tenth of the change and at least 1 unless
		// the change is zero: goal 25 gives step 2, goal 5 gives step 1, and goal 0 leaves step 0,
		// so approach does not move.
		this.experienceTarget = this.stats[22] + goal;
		this.expStep = Math.abs(goal / 10);
		if (goal != 0 && this.expStep == 0) {
			this.expStep = 1;
		}
	}

	public final void snapshotStats() {
		this.savedStats = new int[4];
		this.savedStats[0] = this.stats[0];
		this.savedStats[1] = this.stats[1];
		this.savedStats[2] = this.stats[2];
		this.savedStats[3] = this.stats[3];
	}

	/**
	 * Level 1 needs 4+40+106 = 150 experience, and level 10 needs 400+400+106 = 906.
	 */
	public final int calcExpToNextLevel() {
		/* 升级所需经验值 */
		return 4 * this.stats[17] * this.stats[17] + 40 * this.stats[17] + 106;
	}

	public final void applyExperience() {
		// One step toward the goal per call, and at most one level-up per call, so a large gain
		// needs repeated calls.
		this.stats[22] = RandomUtil.approach(this.stats[22], this.experienceTarget, this.expStep);
		int expNeeded = this.calcExpToNextLevel();
		/* 是否未满六十级 */
		if (this.stats[17] < 60) {
			/* 经验值达到升级所需 */
			if (this.stats[22] >= expNeeded) {
				// Subtracting from both the current value and the goal keeps the remaining
				// distance, so leftover experience keeps flowing into the next level.
				this.experienceTarget -= expNeeded;
				this.stats[22] -= expNeeded;
				/* 武将等级上一级 */
				this.levelUp();
				if (this.stats[17] >= 60) {
					// On reaching level 60, experience is pinned at the amount just spent; any
					// later call resets it to 0 through the else branch.
					this.stats[22] = expNeeded;
				}
			}
		}
		else
			this.stats[22] = 0;
	}

	public final void setHpTarget(int amount) {
		if (this.hpDelta == null) {
			this.hpDelta = new int[2];
		}
		// The target is capped at max HP but not floored, so a negative amount is not limited
		// here.
		this.hpDelta[0] = Math.min(this.stats[10] + amount, this.stats[11]);
		// As with experience, the step is |amount|/10 and at least 1 for any nonzero amount, e.g.
		// -35 gives step 3.
		this.hpDelta[1] = Math.abs(amount / 10);
		if (amount != 0 && this.hpDelta[1] == 0) {
			this.hpDelta[1] = 1;
		}
	}

	public final void setMoraleTarget(int amount) {
		if (this.moraleDelta == null) {
			this.moraleDelta = new int[2];
		}
		// Same goal and step scheme for morale, capped at stats[9].
		this.moraleDelta[0] = Math.min(this.stats[8] + amount, this.stats[9]);
		this.moraleDelta[1] = Math.abs(amount / 10);
		if (amount != 0 && this.moraleDelta[1] == 0) {
			this.moraleDelta[1] = 1;
		}
	}

	public final void applyStatDeltas() {
		// Only the deltas that have been set are advanced, one step each per call.
		if (this.hpDelta != null)
			this.stats[10] = RandomUtil.approach(this.stats[10], this.hpDelta[0], 
				this.hpDelta[1]);
		if (this.moraleDelta != null)
			this.stats[8] = RandomUtil.approach(this.stats[8], this.moraleDelta[0], 
				this.moraleDelta[1]);
	}

	/* 部队种类 */
	private static byte troopTypeFromId(int id) {
		// Ids 0..44 fall in blocks of nine; the block maps through {0,1,3,4,2}, e.g. id 20 gives
		// block 2 and type 3. Ids 48 and 49 give 2 and 3; everything else gives 5.
		if (id >= 67) {
			return 5;
		}
		if (id <= 44)
			return new byte[]{0, 1, 3, 4, 2}[id / 9];
		if (id == 48)
			return 2;
		if (id == 49)
			return 3;
		return 5;
	}

	public final void initFromTemplate(int id, int level, int formation, int generation, int team) {
		this.unitId = (byte)id;
		// A team value of 1 maps to side 0 and any other value to side 1; the raw team stays in
		// stats[23], which approachTarget uses as a direction factor.
		this.teamSide = (byte)(team == 1 ? 0 : 1);
		this.state = 0;
		this.stats[23] = team;
		/* 武将等级 */
		this.stats[17] = level;
		/* 阵型 */
		this.stats[13] = formation;
		/* 世代 */
		this.stats[14] = generation;
		/* 部队种类 */
		this.stats[16] = Unit.troopTypeFromId(id);
		// computeBaseStats needs stats[13] set first, because it picks the growth rate and spirit
		// range; applyStartingSkills then reads stats[16] and stats[13].
		this.computeBaseStats();
		this.applyStartingSkills();
		this.initDefaults();
	}

	private void initDefaults() {
		// recalcStats(true) also sets stats 18 to 21 and 41 to -1, and canCounter starts false.
		this.recalcStats(true);
		this.canCounter = false;
		this.recalcDerivedStats();
		this.updateNameFromId();
		/* 将当前HP设为最大HP */
		this.resetHpToMax();
	}

	public final void setParent(Unit parent) {
		if (parent != null) {
			parent.pendingOrder = 0;
			// The parent's commanderFlag records which special unit is attached: unit 67 writes 1
			// and unit 68 writes 2. Only unlinking with null resets the old parent's flag; linking
			// to another parent leaves the previous parent's flag as it was.
			parent.commanderFlag = (byte)(this.unitId - 67 + 1);
		}
		else if (this.parentUnit != null)
			this.parentUnit.commanderFlag = 0;
		this.parentUnit = parent;
		this.stats[39] = (parent == null) ? -1 : parent.unitId;
		// Troop type follows the parent's id while linked, e.g. parent id 20 gives type 3.
		this.stats[16] = Unit.troopTypeFromId(
			(parent == null) ? this.unitId : parent.unitId);
		// Only units 67 and 68 rebuild from base; an ordinary unit would gain another level's growth.
		if (this.isSpecialFaction())
			this.recalcStats(false);
		// Runs after the link changes, so the parent share is added, or dropped when unlinking.
		this.recalcDerivedStats();
	}

	public final void updateInheritedSkills(boolean inheritFromParent) {
		/* 没有上级 */
		if (this.parentUnit == null) {
			return;
		}
		byte[] newSkillIDs;
		if (inheritFromParent) {
			// Widens rows 0 and 1 from 8 to 12 entries and keeps their values; row 2 is replaced
			// with zeros, so earlier points are discarded and a 1 then marks an inherited slot.
			newSkillIDs = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
			System.arraycopy(this.skillLevels[0], 0, newSkillIDs, 0, 
				this.skillLevels[0].length);
			this.skillLevels[0] = newSkillIDs;
			byte[] skillNewLvls = new byte[12];
			System.arraycopy(this.skillLevels[1], 0, skillNewLvls, 0, 
				this.skillLevels[1].length);
			this.skillLevels[1] = skillNewLvls;
			this.skillLevels[2] = new byte[this.skillLevels[0].length];
			// Each parent skill goes into the first -1 slot; locked -2 slots are skipped, and a
			// parent skill is not copied once no -1 slot remains.
			for (int i = 0; i < this.parentUnit.skillLevels[0].length; i++)
				if (this.parentUnit.skillLevels[0][i] != -1)
					for (int i1 = 0; i1 < this.skillLevels[0].length; i1++) {
						if (this.skillLevels[0][i1] == -1) {
							/* 获得上级的技能 */
							this.skillLevels[0][i1] = this.parentUnit.skillLevels[0]
												[i];
							/* 获得上级的技能等级 */
							this.skillLevels[1][i1] = this.parentUnit.skillLevels[1]
												[i];
							this.skillLevels[2][i1] = 1;
							break;
						}
					}
		}
		else {
			// Truncates rows 0 and 1 to their first 8 entries, which drops inherited skills stored
			// beyond index 7; those within the first 8 are cleared by the loop below wherever row
			// 2 is nonzero.
			newSkillIDs = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1};
			System.arraycopy(this.skillLevels[0], 0, newSkillIDs, 0, 
				newSkillIDs.length);
			this.skillLevels[0] = newSkillIDs;
			byte[] skillNewLvls = new byte[8];
			System.arraycopy(this.skillLevels[1], 0, skillNewLvls, 0, 
				skillNewLvls.length);
			this.skillLevels[1] = skillNewLvls;
			for (int i = 0; i < this.skillLevels[0].length; i++) {
				/* 移除从上级继承的技能 */
				if (this.skillLevels[2][i] != 0) {
					this.skillLevels[0][i] = -1;
					this.skillLevels[2][i] = 0;
				}
			}
			// Row 2 is reset to zeros, so any points it held are lost.
			this.skillLevels[2] = new byte[this.skillLevels[0].length];
		}
	}

	public final void initFromRank(int id, int level, int rankId) {
		this.unitId = (byte)id;
		this.teamSide = 1;
		this.state = 0;
		this.stats[17] = level;
		// A stats[23] of -1 makes getCurrentSkill return skillSlot itself and getCurrentSkillLevel
		// return 0.
		this.stats[23] = -1;
		byte[] lvs = UnitTables.levelThresholds;
		int i = 0;
		// Picks the first threshold that is not below the level; if the thresholds were 10 and 20,
		// level 15 would select index 1, and a level above every threshold falls back to index 0.
		for (int i1 = 0; i1 < lvs.length; i1++) {
			if (this.stats[17] <= lvs[i1]) {
				i = i1;
				break;
			} else
				i = 0;
		}
		/* 阵型取得 */
		this.stats[13] = RandomUtil.pickIndex(UnitTables.formationWeights[i]);
		/* 世代 */
		this.stats[14] = RandomUtil.nextInt(3);
		this.stats[16] = Unit.troopTypeFromId(id);
		this.computeBaseStats();
		this.applyStartingSkills();
		this.initDefaults();
	}

	/**
	 * Units with stats[23] of -1 return skillSlot itself as the skill. Otherwise skillRow
	 * picks a group of four, e.g. slot 2 in row 1 reads index 6.
	 */
	public final byte getCurrentSkill() {
		if (this.stats[23] == -1)
			return this.skillSlot;
		if (this.skillLevels[0] != null && this.skillLevels[0].length != 0)
			return this.skillLevels[0][this.skillSlot + (this.skillRow << 2)];
		return -1;
	}

	public final void clearSlot() {
		this.skillSlot = 0;
		this.skillRow = 0;
	}

	/**
	 * Apart from the stats[23] == -1 case, uses the same slot + row*4 index as getCurrentSkill.
	 */
	public final byte getCurrentSkillLevel() {
		if (this.stats[23] == -1)
			return 0;
		return this.skillLevels[0] == null ? -1 : this.skillLevels[1]
			[this.skillSlot + (this.skillRow << 2)];
	}

	public final byte[] collectReadySkills() {
		// The result packs one id/new-level pair per promoted skill, e.g. {12, 1} when skill 12
		// rises from level 0 to 1; the 16-byte buffer holds eight pairs.
		byte[] readySkillIDs = new byte[16];
		byte count = 0;
		// The cost comes from skillCostTable by current level: 30 points from level 0 to 1 and 40
		// from 1 to 2; a skill at level 2 is never promoted here.
		for (byte j = 0; j < this.skillLevels[0].length; j++)
			/* 技能等级上限为Lv2 */
			if (this.skillLevels[0][j] >= 0 && this.skillLevels[1][j] < 2)
				if (this.skillLevels[2][j] >= Unit.skillCostTable[
					this.skillLevels[1][j]]) {
					/* 经验值清零 */
					this.skillLevels[2][j] = 0;
					this.skillLevels[1][j]++;
					readySkillIDs[count << 1] = this.skillLevels[0][j];
					readySkillIDs[(count << 1) + 1] = this.skillLevels[
						1][j];
					count++;
				}
		byte[] ret = new byte[count << 1];
		System.arraycopy(readySkillIDs, 0, ret, 0, count << 1);
		return ret;
	}

	public final void updateNameFromId() {
		// Ids 0 to 50 take names from GameData and 67 and 68 from the special table; any other id
		// keeps its previous name.
		if (this.unitId <= 50) {
			this.unitName = GameData.unitNames[this.unitId];
			return;
		}
		if (this.unitId >= 67 && this.unitId <= 68) {
			this.unitName = UnitTables.specialUnitNames[this.unitId - 67];
		}
	}

	/**
	 * True below half of max HP, e.g. 49 of 100 (98<100); 50 of 100 is not.
	 */
	private boolean isBelowHalfHp() {
		if ((this.stats[10] << 1) < this.stats[11]) {
			return true;
		}
		return false;
	}

	private void applyStartingSkills() {
		// All 8 entries start empty (-1) before starting skills are chosen.
		for (int i = 0; i < this.skillLevels[0].length; i++) {
			this.skillLevels[0][i] = -1;
		}
		if (this.unitId >= 67 && this.unitId <= 68) {
			if (this.unitId == 67) {
				this.skillLevels[0][0] = 50;
				this.skillLevels[0][1] = 51;
				return;
			}
			if (this.unitId == 68) {
				this.skillLevels[0][0] = 54;
				this.skillLevels[0][1] = 55;
				return;
			}
		}
		else if (this.unitId < 45) {
			// Slot 0 gets type*10 or type*10+1, slot 1 one of type*10+2..+4.
			int base = this.stats[16] * 10;
			this.skillLevels[0][0] = (byte)(base + RandomUtil.nextInt(2));
			this.skillLevels[0][1] = (byte)(base + 2 + RandomUtil.nextInt(3));
			// Formation sets how many slots stay usable: formation 0 leaves slots 0 to 2 open and
			// locks 3 to 7 with -2, while formations 3 and 4 lock none.
			byte[] slotCounts = {3, 4, 6, 8, 8};
			/* 阵型决定可用技能栏数，其余栏位锁定 */
			for (int j = slotCounts[this.stats[13]]; j < 8; j++) {
				this.skillLevels[0][j] = -2;
			}
			if (!this.isSpecialFaction()) {
				/* 随机天赋 */
				byte[] talentIds = {0, 1, 2, 3, 4};
				// Five random swaps shuffle the list 0 to 4.
				for (byte j = 0; j < 5; j++) {
					byte first = (byte)RandomUtil.nextInt(5);
					byte second = (byte)RandomUtil.nextInt(5);
					byte c = talentIds[first];
					talentIds[first] = talentIds[second];
					talentIds[second] = c;
				}

				// Each shuffled value v becomes 2v or 2v+1, so at most one talent from each pair
				// is chosen, and the pairs are the +15%/-15% options in applyTalentEffects.
				for (byte j = 0; j < 5; j++) {
					talentIds[j] = (byte)((talentIds[j] << 1) + RandomUtil
						.nextInt(2));
				}

				// Copies 0 to 4 talents into the four-entry talentIds.
				System.arraycopy(talentIds, 0, this.talentIds, 0, 
					RandomUtil.nextInt(5));
				// Talent entries left unfilled by the copy keep their previous values. Effects are
				// applied here, after computeBaseStats has rolled spirit, so talents 0 and 1 scale
				// the rolled value.
				this.applyTalentEffects();
			}
		}
	}

	private void computeBaseStats() {
		if (this.unitId >= 67 && this.unitId <= 68) {
			// Units 67 and 68 get a fixed spirit of 60 and a growth rate from the special table,
			// with no random roll.
			this.stats[25] = 60;
			this.stats[24] = 60;
			this.stats[15] = GrowthTables.specialGrowthRates[this.unitId - 67];
			return;
		}
		this.stats[15] = GrowthTables.formationGrowthRates[this.stats[13]];
		// The spirit cap and current value are both the formation's RandomUtil.range draw times
		// ten; formation 0 draws from the pair 30, 35.
		byte[][] spiritRanges = {{30, 35}, {25, 30}, {16, 20}, {16, 20}, {16, 20}};
		this.stats[24] = this.stats[25] = 
			RandomUtil.range(spiritRanges[this.stats[13]][0], 
			spiritRanges[this.stats[13]][1]) * 10;
	}

	public final void deploy(int x, int y) {
		this.place(this.unitId, 0, this.teamSide, x, y);
		// A unit deployed with no HP is placed already removed (state 12, action 7). Below half HP
		// it requests action 5, which setAction turns into 0 for ordinary units.
		if (this.stats[10] <= 0) {
			this.stats[10] = 0;
			this.state = 12;
			this.setAction(7);
			return;
		}
		if (this.isBelowHalfHp()) {
			this.setAction(5);
			return;
		}
		this.setAction(0);
	}

	/* 撤销上一级的成长后按当前等级重新计算属性 */
	private void recalcStats(boolean resetSlots) {
		// Units 67 and 68 rebuild from their fixed base on every call, adding for each stat
		// growthRate*(level-1) + statGrowth*(level-1)/10.
		if (this.unitId >= 67 && this.unitId <= 68) {
			byte[] base = GrowthTables.specialBaseStats[this.unitId - 67];
			this.stats[0] = base[0];
			this.stats[1] = base[1];
			this.stats[2] = base[2];
			this.stats[3] = base[3];
			this.stats[0] += this.stats[15] * (this.stats[17] - 1) + GrowthTables.statGrowth[50 + this.unitId - 67][0] * (this.stats[17] - 1) / 10;
			this.stats[1] += this.stats[15] * (this.stats[17] - 1) + GrowthTables.statGrowth[50 + this.unitId - 67][1] * (this.stats[17] - 1) / 10;
			this.stats[2] += this.stats[15] * (this.stats[17] - 1) + GrowthTables.statGrowth[50 + this.unitId - 67][2] * (this.stats[17] - 1) / 10;
			this.stats[3] += this.stats[15] * (this.stats[17] - 1) + GrowthTables.statGrowth[50 + this.unitId - 67][3] * (this.stats[17] - 1) / 10;
		}
		else {
			// Ids with remainder 0, 1 or 2 mod 9 set primaryClass, e.g. id 20 (remainder 2) does
			// and id 21 does not.
			if (this.unitId % 9 < 3) {
				this.primaryClass = true;
			}
			else {
				this.primaryClass = false;
			}
			short[] ranges = GrowthTables.baseStatRanges[this.stats[13]][this.stats[14]];
			for (int i = 0; i < ranges.length; i++) {
				// Negative table entries are raised by 255 before they are used as range bounds.
				if (ranges[i] < 0) {
					ranges[i] += 255;
				}
			}
			// stats[0] of 0 means no stats have been rolled yet, so each of the four is drawn
			// within its range pair.
			if (this.stats[0] == 0) {
				this.stats[0] = RandomUtil.range(ranges[0], ranges[1]);
				this.stats[1] = RandomUtil.range(ranges[2], ranges[3]);
				this.stats[2] = RandomUtil.range(ranges[4], ranges[5]);
				this.stats[3] = RandomUtil.range(ranges[6], ranges[7]);
			}
			else if (this.stats[17] >= 2) {
				// Otherwise the growth for level-1 is removed and the growth for the current level
				// added, netting one level of growth. With growth rate 3 and statGrowth 5, going
				// from level 4 to 5 removes 9+1 = 10 and adds 12+2 = 14, a net +4. This expects
				// stats[17] to have risen by exactly one since the last call.
				this.stats[0] -= this.stats[15] * (this.stats[17] - 2) + GrowthTables.statGrowth[this.unitId][0] * (this.stats[17] - 2) / 10;
				this.stats[1] -= this.stats[15] * (this.stats[17] - 2) + GrowthTables.statGrowth[this.unitId][1] * (this.stats[17] - 2) / 10;
				this.stats[2] -= this.stats[15] * (this.stats[17] - 2) + GrowthTables.statGrowth[this.unitId][2] * (this.stats[17] - 2) / 10;
				this.stats[3] -= this.stats[15] * (this.stats[17] - 2) + GrowthTables.statGrowth[this.unitId][3] * (this.stats[17] - 2) / 10;
			}
			this.stats[0] += this.stats[15] * (this.stats[17] - 1) + GrowthTables.statGrowth[this.unitId][0] * (this.stats[17] - 1) / 10;
			this.stats[1] += this.stats[15] * (this.stats[17] - 1) + GrowthTables.statGrowth[this.unitId][1] * (this.stats[17] - 1) / 10;
			this.stats[2] += this.stats[15] * (this.stats[17] - 1) + GrowthTables.statGrowth[this.unitId][2] * (this.stats[17] - 1) / 10;
			this.stats[3] += this.stats[15] * (this.stats[17] - 1) + GrowthTables.statGrowth[this.unitId][3] * (this.stats[17] - 1) / 10;
		}
		if (resetSlots) {
			this.stats[18] = -1;
			this.stats[19] = -1;
			this.stats[20] = -1;
			this.stats[21] = -1;
			this.stats[41] = -1;
		}
	}

	/**
	 * Raising the level first lets recalcStats undo the previous level's growth, and HP and morale
	 * then refill to the new maxima.
	 */
	public final void levelUp() {
		this.stats[17]++;
		this.recalcStats(false);
		this.recalcDerivedStats();
		this.resetHpToMax();
	}

	public final void recalcDerivedStats() {
		if (!this.isSpecialFaction()) {
			// With stats[2] = 50, growth rate 2, stats[28] = 100 and no bonuses: 75+25 = 100,
			// times 4/4 stays 100, plus 50 gives a maximum HP of 150.
			this.stats[11] = ((this.stats[2] * this.stats[2] * 3 / 100 + this.stats[2] / 2) * this.stats[15] * this.stats[15] / 4 + 50)
					* this.stats[28] / 100 + this.stats[35] + this.stats[37];
		}
		else {
			// Special units divide the squared growth rate by 20.25 instead of 4.
			this.stats[11] = ((this.stats[2] * this.stats[2] * 3 / 100 + this.stats[2] / 2) * this.stats[15] * this.stats[15] * 100 / 2025 + 50)
					* this.stats[28] / 100 + this.stats[35] + this.stats[37];
		}
		// With stats[1] = 40, no bonuses and stats[29] = 100, the maximum is 120+80 = 200.
		this.stats[9] = (this.stats[1] * 3 + 80 + this.stats[36] + this.stats[38]) * this.stats[29] / 100;
		// Current values are only clamped down to the new maxima; they are never raised here.
		if (this.stats[10] > this.stats[11]) {
			this.stats[10] = this.stats[11];
		}
		if (this.stats[8] > this.stats[9]) {
			this.stats[8] = this.stats[9];
		}
		this.stats[5] = (this.stats[2] + 20 + this.stats[32]) * this.stats[30] / 100;
		this.stats[7] = (this.stats[1] + 20 + this.stats[34]) * this.stats[47] / 100;
		this.stats[12] = this.stats[3] * 5 / 100 + 10 + this.stats[26];
		this.stats[4] = (this.stats[0] * this.stats[0] / 100 + 30) * this.stats[46] / 100;
		this.stats[6] = (this.stats[1] * this.stats[1] / 100 + 30) * this.stats[48] / 100;
		/* 按上级的阵型分享上级的部分属性 */
		if (this.parentUnit != null && this.stats[39] >= 0) {
			// The parent's own current values are added, so the parent must be recalculated first.
			// Formation 2 shares 20 percent, so a parent maximum HP of 400 adds 80; attack and
			// magic use the parent's getters, which include its bonuses.
			int[] shareRates = {10, 15, 20, 30, 40};
			this.stats[11] += this.parentUnit.stats[11] * shareRates[this.parentUnit.stats[13]] / 100;
			this.stats[9] += this.parentUnit.stats[9] * shareRates[this.parentUnit.stats[13]] / 100;
			this.stats[5] += this.parentUnit.stats[5] * shareRates[this.parentUnit.stats[13]] / 100;
			this.stats[7] += this.parentUnit.stats[7] * shareRates[this.parentUnit.stats[13]] / 100;
			this.stats[4] += this.parentUnit.getAttackPower() * shareRates[this.parentUnit.stats[13]] / 100;
			this.stats[6] += this.parentUnit.getMagicPower() * shareRates[this.parentUnit.stats[13]] / 100;
		}
	}

	public final int getAttackPower() {
		return this.stats[4] + this.equipBonus[0] + this.stats[31];
	}

	public final int getMagicPower() {
		return this.stats[6] + this.equipBonus[2] + this.stats[33];
	}

	@Override
	public final void place(int id, int variant, int side, int x, int y) {
		super.place(id, variant, side, x, y);
		// Records the placed position as home for approachTarget and resetPosition.
		this.homeX = this.posX;
		this.homeY = this.posY;
	}

	public final void approachTarget(Unit target, int step) {
		int offset = 33;
		// The stop point sits 33 units from the target, scaled by the target's stats[23] as a
		// direction, or -30 when both units share stats[23] and this unit has buff type 9.
		if (this.stats[23] == target.stats[23] && this.findBuff(9) != null) {
			offset = -30;
		}
		if (step > 0 && step <= 2) {
			int targetX = target.posX - target.stats[23] * offset;
			short targetY = target.posY;
			// Step 1 moves halfway and step 2 reaches the stop point: from home 200 to a stop at
			// 100 gives 150, then 100. Halving rounds toward zero, so an odd gap of 101 ends at
			// 100 for a stop at 99. Other step values leave the position unchanged.
			this.posX = (short)(this.homeX - (this.homeX - targetX) / 2 * step);
			this.posY = (short)(this.homeY - (this.homeY - targetY) / 2 * step);
		}
	}

	public final void resetPosition() {
		this.posX = this.homeX;
		this.posY = this.homeY;
	}

	public final void resetAnimation(int index) {
		// A unit already in action 7 keeps it; any other unit picks 7 at zero HP, 5 only for units
		// 67 and 68 below half HP, and otherwise 0.
		if (this.action != 7) {
			if (this.stats[10] <= 0) {
				this.action = 7;
			}
			else if (this.isBelowHalfHp() && this.isSpecialFaction()) {
				this.action = 5;
			}
			else {
				this.action = 0;
			}
			if (this.action == 6 && !this.isSpecialFaction()) {
				this.action = 0;
			}
			else if (this.action == 5 && !this.isSpecialFaction()) {
				this.action = 0;
			}
		}
		this.frameIndex = 0;
		// Ordinary units in action 7 take their frame from the action 0 row.
		if (!this.isSpecialFaction() && this.action == 7) {
			this.frameId = UnitTables.animationFrames[this.unitId][0][(this.frameIndex << 1) + 1];
			return;
		}
		// frameIndex is 0 here, so this reads the second entry of the action's frame list.
		this.frameId = UnitTables.animationFrames[this.unitId][this.action][(this.frameIndex << 1) + 1];
	}

	@Override
	public final void setAction(int nextAction) {
		// Idle (0) becomes 5 for units 67 and 68 below half HP, and other units have 5 and 6
		// replaced with 0.
		if (nextAction == 0) {
			if (this.isBelowHalfHp() && this.isSpecialFaction()) {
				nextAction = 5;
			}
			else {
				nextAction = 0;
			}
		}
		if ((nextAction == 6 || nextAction == 5) && !this.isSpecialFaction()) {
			nextAction = 0;
		}
		/* 同步下属部队的动作 */
		if (this.stats[39] >= 0 && this.subUnits != null) {
			// A linked unit with subUnits passes the action down, mapping 4 to 3 and 5, 6 and 7 to
			// 0; each sub unit's own setAction then applies its rules.
			int subAction;
			if ((subAction = nextAction == 4 ? nextAction - 1 : nextAction) == 7 || subAction == 6 || subAction == 5) {
				subAction = 0;
			}
			for (int i = 0; i < this.subUnits.length; i++) {
				this.subUnits[i].setAction(subAction);
			}
		}
		super.setAction(nextAction);
	}

	public final int getLevelsToCap() {
		// Negative when the level is above the generation's cap.
		return UnitTables.generationLevelCaps[this.stats[14]] - this.stats[17];
	}

	public final void clearBuffs() {
		// Clears all buffs and equipBonus at once, without running removeBuffEffect.
		this.buffSlots = new short[5][7];
		this.debuffSlots = new short[5][7];
		this.equipBonus = new short[8];
	}

	public final short[] findBuff(int type) {
		// Buffs are checked before debuffs, each from slot 4 down, so an active buff wins over a
		// debuff of the same type.
		for (byte i = 4; i >= 0; i--) {
			if (this.buffSlots[i][0] > 0 && this.buffSlots[i][6] == type) {
				return this.buffSlots[i];
			}
		}
		for (byte i = 4; i >= 0; i--) {
			if (this.debuffSlots[i][0] > 0 && this.debuffSlots[i][6] == type) {
				return this.debuffSlots[i];
			}
		}
		return null;
	}

	public final byte countBuffs() {
		byte count = 0;
		for (byte i = 4; i >= 0; i--) {
			if (this.buffSlots[i][0] > 0) {
				count++;
			}
		}
		return count;
	}

	public final void removeFirstBuff() {
		// Deactivates the lowest-indexed active buff without calling removeBuffEffect, so its
		// equipBonus change stays.
		for (byte i = 0; i < 5; i++) {
			if (this.buffSlots[i][0] > 0) {
				this.buffSlots[i][0] = 0;
				return;
			}
		}
	}

	public final void addBuff(int statIndex, int duration, int amount, 
			int slotType) {
		byte emptyIndex;
		short[][] slots;
		// slotType 0 selects the debuff table and any other value the buff table.
		if (slotType == 0) {
			slots = this.debuffSlots;
		}
		else {
			slots = this.buffSlots;
		}
		// Only stores the slot; addBuff does not change equipBonus itself.
		short[] newBuff = new short[7];
		newBuff[0] = 1;
		newBuff[4] = newBuff[3] = (short)duration;
		/* 设定属性数值 */
		newBuff[5] = (short)amount;
		/* 设定BUFF属性类型 */
		newBuff[6] = (short)statIndex;
		boolean replaced = false;
		byte i = 0;
		// An active slot of the same type is replaced, after its effect is removed, when the new
		// amount has equal or larger magnitude; otherwise the new buff is ignored. An existing -20
		// blocks a new +10 but not a +20.
		while (i < slots.length) {
			if (slots[i][0] == 0 || newBuff[6] != slots[i]
				[6]) {
				i++;
			}
			else {
				/* 发现同种属性 */
				/* 新BUFF的效果更弱 */
				if (Math.abs(newBuff[5]) < Math.abs(slots[i][5])) {
					return;

				}
				replaced = true;
				this.removeBuffEffect(slots[i]);
				slots[i] = newBuff;
				break;

			}
		}
		if (!replaced) {
			emptyIndex = -1;
			i = 0;
			while (i < slots.length) {
				if (slots[i][0] == 0) {
					emptyIndex = i;
					break;
				}
				i++;
			}
			// With all five slots active, slot 0's effect is removed and the rest shift down by
			// one, so the newest entry ends in slot 4.
			if (emptyIndex != -1) {
				slots[emptyIndex] = newBuff;
				return;
			}
			else {
				/* 没有空位时移除最早的BUFF */
				this.removeBuffEffect(slots[0]);
				i = 0;
				while (i < slots.length - 1) {
					slots[i] = slots[i + 1];
					i++;
				}
				slots[slots.length - 1] = newBuff;
				return;

			}
		}
	}

	public final void removeBuffEffect(short[] buff) {
		// Types 14 to 20 subtract their amount from an equipBonus entry, and only type 14 also
		// recalculates derived stats; other types are just deactivated.
		buff[0] = 0;
		switch (buff[6]) {
			case 14:
				this.equipBonus[6] -= buff[5];
				this.recalcDerivedStats();
				return;
			case 15:
				this.equipBonus[4] -= buff[5];
				return;
			case 16:
				this.equipBonus[5] -= buff[5];
				return;
			case 17:
				this.equipBonus[0] -= buff[5];
				return;
			case 18:
				this.equipBonus[2] -= buff[5];
				return;
			case 19:
				this.equipBonus[1] -= buff[5];
				return;
			case 20:
				this.equipBonus[3] -= buff[5];
				break;
			default:
				break;
		}
	}

	public final void resetHpToMax() {
		// Also revives a unit in state 12 to state 0.
		this.stats[10] = this.stats[11];
		this.stats[8] = this.stats[9];
		if (this.state == 12) {
			this.state = 0;
		}
	}

	public final void addMorale(int amount) {
		this.stats[8] += amount;
		// The result is clamped to 0..stats[9].
		if (this.stats[8] <= 0) {
			this.stats[8] = 0;
			return;
		}
		if (this.stats[8] > this.stats[9]) {
			this.stats[8] = this.stats[9];
		}
	}

	public final void addSpirit(int amount) {
		// Spirit changes only while spiritEnabled is 1, and the result is clamped to 0..stats[25].
		if (this.spiritEnabled == 1) {
			this.stats[24] += amount;
			if (this.stats[24] < 0) {
				this.stats[24] = 0;
				return;
			}
			if (this.stats[24] > this.stats[25]) {
				this.stats[24] = this.stats[25];
			}
		}
	}

	public final void raiseSpiritCap(int amount) {
		if (this.spiritEnabled == 1) {
			// Raises the cap and the current value by the same amount, without clamping.
			this.stats[25] += amount;
			this.stats[24] += amount;
		}
	}

	public final void changeHp(int amount) {
		// Units out of play (state -1 or 12) take no HP change.
		if (this.isActive()) {
			this.stats[10] += amount;
			if (this.stats[10] <= 0) {
				// An active buff of type 22 leaves the unit at 1 HP instead of 0.
				if (this.findBuff(22) != null) {
					this.stats[10] = 1;
					return;
				}
				this.stats[10] = 0;
				// Only units 67 and 68 change state (to 11) and action (to 6) here; ordinary units
				// keep their state at 0 HP.
				if (this.isSpecialFaction()) {
					this.state = 11;
					this.setAction(6);
				}
				this.actionPhase = 0;
				// When HP reaches 0, battle modes -1 and 2 switch to 0 and other modes are left as
				// they are.
				if (BattleScene.current.mode == -1 || BattleScene.current.mode == 2) {
					BattleScene.current.mode = 0;
					return;
				}
			}
			else if (this.stats[10] > this.stats[11]) {
				this.stats[10] = this.stats[11];
			}
		}
	}

	public final boolean isFullHp() {
		if (this.stats[10] == this.stats[11])
			return true;
		return false;
	}

	public final boolean isFullMorale() {
		if (this.stats[8] == this.stats[9])
			return true;
		return false;
	}

	public final boolean isReady() {
		if (this.state == 0)
			return true;
		return false;
	}

	public final void refreshState() {
		// Positive spirit readies the unit (state 0); otherwise state -1 takes it out of isActive.
		if (this.stats[24] > 0) {
			this.state = 0;
		}
		else {
			this.state = -1;
		}
		this.actionPhase = 0;
	}

	public final int countAvailableSkills() {
		byte i = 0;
		int j = 0;
		while (j < this.skillLevels[0].length) {
			// Counts ids of 0 and above, so empty (-1) and locked (-2) slots are both excluded,
			// while countEmptySkillSlots counts only -1.
			if (this.skillLevels[0][j] >= 0) {
				i++;
			}
			j++;
		}
		return i;
	}

	public final int countEmptySkillSlots() {
		byte i = 0;
		byte j = 0;
		while (j < this.skillLevels[0].length) {
			if (this.skillLevels[0][j] == -1) {
				i++;
			}
			j++;
		}
		return i;
	}

	public final byte findFactionIndex() {
		byte i = 0;
		while (i < 3) {
			// Compares unitName against the first three special names; no match returns 0, the
			// same result as a match on the first.
			if (this.unitName.equals(UnitTables.specialUnitNames[i])) {
				return i;

			}
			i++;
		}
		return 0;
	}

	public final void randomizeTalents() {
		// The candidates are the even ids 0 to 10 plus 12 and 13, so only the 115 variants and the
		// two fixed talents can be drawn, in shuffled order.
		byte[] talentIds = new byte[8];
		for (byte j = 0; j < 8; j++)
			talentIds[j] = (byte)(j << 1);
		talentIds[6] = 12;
		talentIds[7] = 13;
		for (byte round = 0; round < 8; round++) {
			byte first = (byte)RandomUtil.nextInt(8);
			byte second = (byte)RandomUtil.nextInt(8);
			byte temp = talentIds[first];
			talentIds[first] = talentIds[second];
			talentIds[second] = temp;
		}

		// Between 0 and 4 of them overwrite the first talent entries and the rest keep their
		// values; applyTalentEffects then reapplies every entry.
		System.arraycopy(talentIds, 0, this.talentIds, 0, RandomUtil.nextInt(5));
		this.applyTalentEffects();
	}

	public final void applyTalentEffects() {
		// Percentage talents set a multiplier outright, with each even/odd pair giving 115 and 85,
		// e.g. talent 2 sets stats[28] to 115.
		for (byte i = 0; i < this.talentIds.length; i++)
			switch (this.talentIds[i]) {
				case 0:
					// The spirit talents scale the current cap, so repeated calls compound: 300
					// becomes 345, and a second call gives 396.
					this.stats[24] = this.stats[25] = this.stats[25] * 115 / 100;

					continue;
				case 1:
					this.stats[24] = this.stats[25] = this.stats[25] * 85 / 100;

					continue;
				case 2:
					this.stats[28] = 115;

					continue;
				case 3:
					this.stats[28] = 85;

					continue;
				case 4:
					this.stats[46] = 115;

					continue;
				case 5:
					this.stats[46] = 85;

					continue;
				case 6:
					this.stats[30] = 115;

					continue;
				case 7:
					this.stats[30] = 85;

					continue;
				case 8:
					this.stats[48] = 115;

					continue;
				case 9:
					this.stats[48] = 85;

					continue;
				case 10:
					this.stats[47] = 115;

					continue;
				case 11:
					this.stats[47] = 85;

					continue;
				case 12:
					// Talent 12 sets stats[27] to 2 and, for formation 3 or higher, raises
					// maxLevelCap to 2 if it is lower.
					this.stats[27] = 2;
					if (
					this.stats[13] >= 3 && this.maxLevelCap < this.stats
					[27])
						this.maxLevelCap = this.stats[27];
					break;

				case 13:
					// recalcDerivedStats adds stats[26] into stats[12].
					this.stats[26] = 20;

					break;
				default:
					break;
			}
	}

	public final boolean isSpecialFaction() {
		// 67 and 68 are the two special ids that the checks throughout this class single out.
		if (this.unitId >= 67 && this.unitId <= 68)
			return true;
		return false;
	}

}
