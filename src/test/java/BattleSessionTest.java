/*
 * Checks BattleSession's save loading, node activation, unit moves, hero bonuses, ranking and win
 * rate against StorageUtil's fields on MicroEmulator's in-memory record store. Before each test,
 * emptyStore joins any SaveWorker still running, installs a fresh memory store and resets
 * StorageUtil.saveData and topScores. loadWith seeds a save through StorageUtil.updateSaveData and
 * then loads it. Because SaveWorker writes on a thread of its own, tests call awaitSaves before
 * they read the store or act again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

/** The player's record on MicroEmulator's memory record store. */
public class BattleSessionTest {
	@Before
	public void emptyStore() throws InterruptedException {
		// Joining first keeps a SaveWorker left over from the previous test from writing its
		// fields into the fresh store after the reset.
		awaitSaves();
		new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
		// Seven defaults, in SaveWorker's field order: points, unit ids, equipped-to heroes,
		// states, node labels, wins and losses.
		String[] defaults = { "0", "", "", "", "-1", "0", "0" };
		System.arraycopy(defaults, 0, StorageUtil.saveData, 0, defaults.length);
		Arrays.fill(StorageUtil.topScores, "-1");
	}

	private static void awaitSaves() throws InterruptedException {
		// Thread.getAllStackTraces lists only live threads, so a worker that has already finished
		// is not joined.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof SaveWorker) {
				thread.join();
			}
		}
	}

	/** A session loaded from a save of 1000 points and these units. */
	private static BattleSession loadWith(String ids, String heroes, String states) {
		StorageUtil.updateSaveData(new String[] { "1000", ids, heroes, states, "", "0", "0" });
		BattleSession session = new BattleSession();
		assertTrue(session.load());
		return session;
	}

	private static int[] heroes(BattleSession session) {
		Unit[] units = session.getUnits();
		int[] heroes = new int[units.length];
		for (int i = 0; i < units.length; i++) {
			heroes[i] = units[i].getEquippedTo();
		}
		return heroes;
	}

	@Test
	public void loadWithoutSaveGivesDefaults() {
		BattleSession session = new BattleSession();
		// With an empty store, load gives false but still builds the three nodes of
		// GameConfig.nodeDefs, and only node 1, which follows none, is open.
		assertFalse(session.load());
		assertEquals(0, session.getUnits().length);
		Node[] nodes = session.getNodes();
		assertEquals(3, nodes.length);
		assertTrue(nodes[0].open);
		assertFalse(nodes[1].open);
		assertEquals(64, nodes[1].slot2);
	}

	@Test
	public void activateNodeGrantsUnitPaysOnceAndSaves() throws InterruptedException {
		BattleSession session = new BattleSession();
		session.load();
		// Node 1 grants unit 1 and pays its reward of 200 onto the starting 0 points, which opens
		// node 2, the node that follows it.
		session.activateNode(1);
		assertTrue(session.getNodes()[0].isActive());
		assertTrue(session.getNodes()[1].open);
		assertEquals(1, session.getUnits()[0].getUnitId());
		assertEquals("200", session.pointsText);
		awaitSaves();
		// The points stay at 200 because the reward is paid once, yet the saved ids read "1,1":
		// the second activation still granted unit 1.
		session.activateNode(1);
		assertEquals("200", session.pointsText);
		awaitSaves();
		String[] saved = StorageUtil.readSaveData();
		assertEquals("200", saved[0]);
		assertEquals("1,1", saved[1]);
		assertEquals("1", saved[4]);
	}

	@Test
	public void reloadRestoresTheRecord() throws InterruptedException {
		BattleSession session = new BattleSession();
		session.load();
		session.activateNode(1);
		awaitSaves();
		// Node 2 grants unit 4 and adds 300, so the points reach the 500 checked after the reload.
		session.activateNode(2);
		awaitSaves();
		session.moveUnit(5, (byte) 0, 0, (byte) 1);
		session.moveUnit(5, (byte) 3, 1, (byte) 0);
		session.setWins(3);
		session.setLosses(1);
		session.refreshSummary();
		awaitSaves();

		BattleSession reloaded = new BattleSession();
		assertTrue(reloaded.load());
		reloaded.refreshSummary();
		assertEquals("500", reloaded.pointsText);
		assertEquals("1,4", reloaded.unitIdsText);
		assertEquals("5,5", reloaded.unitEquippedToText);
		assertEquals("1,-1", reloaded.unitStatesText);
		assertEquals("1,2", reloaded.nodeLabelsText);
		assertEquals(3, reloaded.getWins());
		assertEquals(1, reloaded.getLosses());
		assertEquals(session.getAttackBonus(0), reloaded.getAttackBonus(0));
		assertEquals(session.getEquipStyle(0), reloaded.getEquipStyle(0));
		// 17 is unit 1's attack of 12 plus unit 4's attack of 5, taken from the second rows of
		// their GameConfig.unitData entries, so both units are still equipped after the reload.
		assertEquals(17, reloaded.getAttackBonus(0));
	}

	@Test
	public void equipUnequipAndSell() throws InterruptedException {
		BattleSession session = loadWith("1,2", "-1,-1", "-1,-1");
		// Unit 2 has stamina 40. Once it is unequipped the bonus falls to 0, and selling unit 1
		// adds its cost of 100, giving 1100.
		session.moveUnit(5, (byte) 1, 1, (byte) 0);
		assertEquals(40, session.getStaminaBonus(0));
		session.unequipUnit(1);
		assertEquals(-1, session.getUnits()[1].getEquippedTo());
		assertEquals(0, session.getStaminaBonus(0));
		session.removeUnit(0);
		session.refreshSummary();
		assertEquals("1100", session.pointsText);
		assertEquals("2", session.unitIdsText);
	}

	/** Attack and stamina add up, rage is the last one set, frames the smallest. */
	@Test
	public void heroStatsFromEquippedUnits() {
		BattleSession session = loadWith("1,4,5,2,3", "5,5,5,5,5", "0,-1,1,-1,-1");
		assertEquals(2, session.getEquipStyle(0));
		// The attacks 12, 5 and 8 of units 1, 4 and 5 sum to 25, and the -1 of units 2 and 3 is
		// skipped. The stamina values 10 and 40 give 50. Style 2 is unit 4's, the only one that
		// isn't -1.
		assertEquals(25, session.getAttackBonus(0));
		// Rage 5 belongs to unit 2, the last unit in list order whose rage isn't -1, so it
		// replaces unit 5's 7. Frames 12 is the smallest of 30, 20 and 12.
		assertEquals(5, session.getRageBonus(0));
		assertEquals(12, session.getRageFrames(0));
		assertEquals(50, session.getStaminaBonus(0));
		assertEquals(0, session.getAttackBonus(1));
		assertEquals(0, session.getRageFrames(1));
	}

	@Test
	public void rankingKeepsScoresSorted() {
		BattleSession session = new BattleSession();
		assertFalse(session.loadRanking());
		session.addScore(100, 1);
		session.addScore(200, 2);
		session.addScore(0, 3);
		assertEquals(2, session.getRecords().size());
		BattleSession reloaded = new BattleSession();
		assertTrue(reloaded.loadRanking());
		assertEquals(2, reloaded.getRecords().size());
		assertEquals(200, ((ScoreRecord) reloaded.getRecords().elementAt(0)).getScore());
		assertEquals(100, ((ScoreRecord) reloaded.getRecords().elementAt(1)).getScore());
		assertTrue(StorageUtil.topScores[0].startsWith(Calendar.getInstance().get(Calendar.YEAR) + ","));
	}

	@Test
	public void winsLossesAndWinRate() {
		BattleSession session = new BattleSession();
		assertEquals(0, session.getWinRate());
		session.setWins(2);
		session.setLosses(1);
		// Two wins out of three games give 200 / 3 = 66, truncated. With no games played the rate
		// is 0.
		assertEquals(66, session.getWinRate());
	}

	@Test
	public void moveUnitKeepsOnePerKindAndStateSlot() {
		BattleSession session = loadWith("2,2,1,5,1,3", "-1,-1,-1,-1,-1,-1", "-1,-1,-1,-1,-1,-1");
		session.moveUnit(5, (byte) 1, 0, (byte) 0);
		// A second kind-1 unit moved with the same last argument replaces the first. Units 1 and
		// 5, both of kind 0, stay together because their last arguments differ.
		session.moveUnit(5, (byte) 1, 1, (byte) 0);
		session.moveUnit(5, (byte) 0, 2, (byte) 0);
		session.moveUnit(5, (byte) 0, 3, (byte) 1);
		assertArrayEquals(new int[] { -1, 5, 5, 5, -1, -1 }, heroes(session));
		session.moveUnit(5, (byte) 0, 4, (byte) 0);
		session.moveUnit(5, (byte) 2, 5, (byte) 0);
		// Unit 1 at index 4 displaces unit 1 at index 2, and unit 3, of kind 2, stays unequipped.
		assertArrayEquals(new int[] { -1, 5, -1, 5, 5, -1 }, heroes(session));
	}

	@Test
	public void sortAndLookUpUnits() {
		BattleSession session = loadWith("3,1,4,2,5,1", "-1,-1,-1,-1,-1,5", "-1,-1,-1,-1,-1,-1");
		session.sortUnits(2);
		session.refreshSummary();
		// The unit equipped to 5 leads both orders. After it, order 2 puts group 0's units 2 and 1
		// before group 1's units 5, 4 and 3, and order 1 runs by id from high to low.
		assertEquals("1,2,1,5,4,3", session.unitIdsText);
		session.sortUnits(1);
		session.refreshSummary();
		assertEquals("1,5,4,3,2,1", session.unitIdsText);
		int[][] found = session.findUnitIndexes(new int[] { 1, 6 });
		assertArrayEquals(new int[] { 5, 1 }, found[0]);
		assertArrayEquals(new int[] { -1, 6 }, found[1]);
	}

	@Test
	public void brokenSaveGivesFalse() {
		// Unit id 9 lies beyond GameConfig's five units, so load fails but the three nodes are
		// still built.
		StorageUtil.updateSaveData(new String[] { "1000", "1,9", "-1,-1", "-1,-1", "", "0", "0" });
		BattleSession session = new BattleSession();
		assertFalse(session.load());
		assertEquals(3, session.getNodes().length);
	}

	@Test
	public void topListKeepsTenAndSkipsEmptySlots() {
		BattleSession session = new BattleSession();
		for (int score = 1; score <= 11; score++) {
			// Eleven scores exceed the ten kept. Score 1 drops out, leaving 11 down to 2.
			session.addScore(score, 0);
		}
		BattleSession reloaded = new BattleSession();
		reloaded.loadRanking();
		assertEquals(10, reloaded.getRecords().size());
		assertEquals(11, ((ScoreRecord) reloaded.getRecords().elementAt(0)).getScore());
		assertEquals(2, ((ScoreRecord) reloaded.getRecords().elementAt(9)).getScore());
		// A "-1" entry counts as an empty slot, so the reload skips it.
		StorageUtil.topScores[3] = "-1";
		StorageUtil.writeTopList();
		reloaded.loadRanking();
		assertEquals(9, reloaded.getRecords().size());
	}
}
