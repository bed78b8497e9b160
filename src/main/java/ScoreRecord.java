public final class ScoreRecord {
	/**
	 * info needs at least seven entries: five stats, then rank and flags. Null leaves stats unset.
	 */
	public ScoreRecord(int[] info) {
		if (info != null) {
			stats = new int[5];
			stats[0] = info[0];
			stats[1] = info[1];
			stats[2] = info[2];
			stats[3] = info[3];
			stats[4] = info[4];
			rank = info[5];
			flags = info[6];
		}
	}

	/**
	 * Five stats 1 to 5 with rank 6 and flags 0 give "1,2,3,4,5,6,0". The method returns null when
	 * built from null.
	 */
	public final String serialize() {
		if (stats != null) {
			String result = "";
			for (byte i = 0; i < stats.length; i++) {
				result += stats[i] + ",";
			}
			result += rank + ",";
			result += flags + "";
			return result;
		} else {
			return null;
		}
	}

	private int rank;

	private int flags;

	private int[] stats;

	public final int getRank() {
		return rank;
	}
}
