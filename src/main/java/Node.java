import java.util.Vector;

/**
 * A node of the map, built from a row of GameConfig.nodeDefs.
 */
public final class Node {
	private int id;

	private int slotCount;

	private int unitId;

	private int reward;

	/** The id of the node this one follows, or -1. */
	private int follows;

	private boolean active;

	/** Set by link: the node follows none, or the node it follows is active. */
	boolean open;

	/** The numbers BattleSession.buildNodes gives. */
	int index;

	int labelIndex;

	int slot1;

	int slot2;

	int slot3;

	int slot4;

	public Node(int[] row) {
		id = row[0];
		slotCount = row[1];
		unitId = row[2];
		reward = row[3];
		follows = row[4];
	}

	public final void link(Vector nodes) {
		open = follows == -1;
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node) nodes.elementAt(i);
			if (node.id == follows && node.active) {
				open = true;
			}
		}
	}

	/** The granted unit, unequipped. */
	public final Unit createUnit() {
		return new Unit(unitId, BattleSession.pairTable[unitId - 1][0],
				BattleSession.pairTable[unitId - 1][1],
				GameConfig.unitNames[unitId - 1], -1, -1);
	}

	public final int getReward() {
		return reward;
	}

	/** The reward is paid once. */
	public final void applyReward() {
		reward = 0;
	}

	public final int getId() {
		return id;
	}

	public final int getSlotCount() {
		return slotCount;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setLabelIndex(int labelIndex) {
		this.labelIndex = labelIndex;
	}

	public final void setSlot1(int slot) {
		slot1 = slot;
	}

	public final void setSlot2(int slot) {
		slot2 = slot;
	}

	public final void setSlot3(int slot) {
		slot3 = slot;
	}

	public final void setSlot4(int slot) {
		slot4 = slot;
	}
}
