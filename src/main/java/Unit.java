/**
 * A unit the player owns. Its data stands in two rows of GameConfig.unitData.
 */
public final class Unit {
	private int unitId;

	private String name;

	/** kind, group, cost, style */
	private int[] rowA;

	/** attack, rage, frames, stamina */
	private int[] rowB;

	/** The hero the unit is equipped to, or -1. */
	private int equippedTo;

	private int state;

	private byte mode;

	/**
	 * The mode is not saved: an equipped unit takes the one that BattleSession.moveUnit gives its
	 * kind.
	 */
	public Unit(int unitId, int rowA, int rowB, String name, int equippedTo, int state) {
		this.unitId = unitId;
		this.rowA = GameConfig.unitData[rowA];
		this.rowB = GameConfig.unitData[rowB];
		this.name = name;
		this.equippedTo = equippedTo;
		this.state = state;
		mode = BattleSession.STATE_NONE;
		if (equippedTo != -1) {
			if (getKind() == 3) {
				mode = BattleSession.STATE_IDLE;
			} else if (getKind() == 1) {
				mode = BattleSession.STATE_ACTIVE;
			} else if (getKind() == 0) {
				mode = BattleSession.STATE_LOCKED;
			}
		}
	}

	public Unit(Unit unit) {
		unitId = unit.unitId;
		rowA = unit.rowA;
		rowB = unit.rowB;
		name = unit.name;
		equippedTo = unit.equippedTo;
		state = unit.state;
		mode = unit.mode;
	}

	public final int getUnitId() {
		return unitId;
	}

	public final int getKind() {
		return rowA[0];
	}

	public final int getGroup() {
		return rowA[1];
	}

	public final int getCost() {
		return rowA[2];
	}

	public final int getStyle() {
		return rowA[3];
	}

	public final int getAttack() {
		return rowB[0];
	}

	public final byte getRage() {
		return (byte) rowB[1];
	}

	public final int getFrames() {
		return rowB[2];
	}

	public final int getStamina() {
		return rowB[3];
	}

	public final int getEquippedTo() {
		return equippedTo;
	}

	public final void setEquippedTo(int hero) {
		equippedTo = hero;
	}

	public final byte getMode() {
		return mode;
	}

	public final void setMode(byte mode) {
		this.mode = mode;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}
}
