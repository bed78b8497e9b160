/**
 * Writes the session's save fields, in StorageUtil.saveData's order, on a thread of its own.
 */
public final class SaveWorker extends Thread {
	private BattleSession session;

	public SaveWorker(BattleSession session) {
		this.session = session;
	}

	public void run() {
		String[] fields = { session.pointsText, session.unitIdsText,
				session.unitEquippedToText, session.unitStatesText,
				session.nodeLabelsText, String.valueOf(session.getWins()),
				String.valueOf(session.getLosses()) };
		BattleSession.saveUser(fields);
	}
}
