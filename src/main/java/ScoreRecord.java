public final class ScoreRecord {
	/**
	 * info needs at least seven entries: year, month, day, hour and minute, then score and flags.
	 * Null leaves dateTime unset.
	 */
	public ScoreRecord(int[] info) {
		if (info != null) {
			dateTime = new int[5];
			dateTime[0] = info[0];
			dateTime[1] = info[1];
			dateTime[2] = info[2];
			dateTime[3] = info[3];
			dateTime[4] = info[4];
			score = info[5];
			flags = info[6];
		}
	}

	/**
	 * Date and time fields 1 to 5 with score 6 and flags 0 give "1,2,3,4,5,6,0". The method returns
	 * null when built from null.
	 */
	public final String serialize() {
		if (dateTime != null) {
			String result = "";
			for (byte i = 0; i < dateTime.length; i++) {
				result += dateTime[i] + ",";
			}
			result += score + ",";
			result += flags + "";
			return result;
		} else {
			return null;
		}
	}

	private int score;

	private int flags;

	private int[] dateTime;

	public final int getScore() {
		return score;
	}
}
