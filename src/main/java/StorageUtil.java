/*
 * Gathers helpers and shared tables: random ranges, rectangles held as left, top, right, bottom
 * shorts, parsing of comma-separated numbers and a descending sort. It also keeps two records in
 * the record store: seven save strings in saveData and ten top-list strings in topScores. Each is
 * stored as one record of writeUTF strings. Reads overwrite the static arrays in place. Writes add
 * the record when the store is empty and otherwise replace the first enumerated record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The Class StorageUtil use to simplifying the storage record system
 * 
 */
public final class StorageUtil {
	private static Random random = new Random();

	/**
	 * Calculate a random number between a and b
	 * 
	 * @param a
	 *            start number
	 * @param b
	 *            end number
	 * @return the result;
	 */
	public static int randomRange(int a, int b) {
		// With a = 1 and b = 6, the remainder lies in 0..5 and the result in 1..6. b must not be
		// below a.
		return Math.abs(random.nextInt()) % (b - a + 1) + a;
	}

	static boolean rectsOverlap(short[] rect1, short[] rect2) {
		// A rectangle whose left equals its right never overlaps anything.
		if (rect1[0] == rect1[2] || rect2[0] == rect2[2]) {
			return false;
		}
		// The comparisons are strict, so edges that only touch do not count: {0,0,10,10} and
		// {10,0,20,10} fail at 10 < 10.
		return (rect1[0] < rect2[2]) && (rect1[2] > rect2[0])
				&& (rect1[1] < rect2[3]) && (rect1[3] > rect2[1]);
	}

	static void moveRect(short[] rect, int offsetX, int offsetY) {
		rect[0] += offsetX;
		rect[2] += offsetX;
		rect[1] += offsetY;
		rect[3] += offsetY;
	}

	/**
	 * Parses count rows of GameCanvas.rowStrings starting at rowStart and nulls each source row
	 * once it is parsed. "3,-4,5" has two commas, so it gives three shorts. An empty field such as
	 * "1,,2" makes Integer.parseInt throw. Values outside the short range wrap: 70000 becomes
	 * 4464.
	 */
	static short[][] parseRectRows(int rowStart, int count) {
		short[][] rows = new short[count][];
		int readPos = 0;
		for (int r = 0; r < count; r++) {
			String line = GameCanvas.rowStrings[rowStart + r];
			line.trim();

			int n = 0;
			for (int k; (k = line.indexOf(",", readPos)) != -1;) {
				n++;
				readPos = k + 1;
			}
			n++;

			rows[r] = new short[n];
			int subStart = 0;
			int dataIndex = 0;
			for (int p; (p = line.indexOf(",", subStart)) != -1;) {
				String sub = line.substring(subStart, p);
				rows[r][dataIndex] = (short) Integer.parseInt(sub);
				subStart = p + 1;
				dataIndex++;
			}
			String subV = line.substring(subStart, line.length());
			rows[r][dataIndex] = (short) Integer.parseInt(subV);
			// The comma-counting position must start at 0 again for the next row.
			readPos = 0;
			GameCanvas.rowStrings[rowStart + r] = null;
		}
		return rows;
	}

	/**
	 * The format is the same as a row in parseRectRows but for one string. The first pass counts
	 * commas to size the array, and the second parses each field.
	 */
	static short[] parseShorts(String input) {
		String work = input;
		work.trim();
		int n = 0;
		for (int pos = 0, k; (k = work.indexOf(",", pos)) != -1;) {
			n++;
			pos = k + 1;
		}
		n++;
		short[] results = new short[n];
		int start = 0;
		int idx = 0;
		for (int p; (p = work.indexOf(",", start)) != -1;) {
			String sub = work.substring(start, p);
			results[idx] = (short) Integer.parseInt(sub);
			start = p + 1;
			idx++;
		}
		results[idx] = (short) Integer.parseInt(work.substring(start,
				work.length()));
		return results;
	}

	/**
	 * Fields are parsed as full ints with no narrowing.
	 */
	static int[] parseInts(String input) {
		String work = input;
		work.trim();
		int n = 0;
		for (int pos = 0, k; (k = work.indexOf(",", pos)) != -1;) {
			n++;
			pos = k + 1;
		}
		n++;
		int[] results = new int[n];
		int start = 0;
		int idx = 0;
		for (int p; (p = work.indexOf(",", start)) != -1;) {
			String sub = work.substring(start, p);
			results[idx] = Integer.parseInt(sub);
			start = p + 1;
			idx++;
		}
		results[idx] = Integer.parseInt(work.substring(start, work.length()));
		return results;
	}

	/**
	 * Insertion sort over the whole array, in place, largest first, returning the same array.
	 * {3,7,5} becomes {7,3,5} when 7 is inserted, then {7,5,3} when 5 stops behind 7.
	 */
	public static int[] sortDescending(int[] values, int count) {
		for (int i = 1; i < values.length; i++) {
			if (values[i - 1] < values[i]) {
				int n = values[i];
				int j = i - 1;
				do {
					values[j + 1] = values[j];
					j--;
				} while (j >= 0 && n > values[j]);
				values[j + 1] = n;
			}
		}
		return values;
	}

	public static int slotCount = 10;

	/**
	 * Seven strings, the number of fields readSaveData and writeSaveRecord move.
	 */
	public static final String[] saveData = { "0", "", "", "", "-1", "0", "0" };

	static final int[] uiMetrics = { 67, 112, 18, 22, 6, 800 };

	public static final int[][] buttonRects = { { 0, 0, 74, 17 },
			{ 0, 17, 74, 17 }, { 0, 34, 74, 17 }, { 0, 51, 74, 17 },
			{ 0, 68, 74, 17 }, { 0, 85, 74, 17 }, { 0, 102, 74, 17 },
			{ 0, 119, 74, 17 }, { 0, 136, 74, 17 } };

	/**
	 * Ten entries, each starting as "-1" until readTopList replaces them from the store.
	 */
	public static String[] topScores = { "-1", "-1", "-1", "-1", "-1", "-1",
			"-1", "-1", "-1", "-1" };

	public static final int[][] iconRects = { { 0, 51, 74, 17 },
			{ 0, 85, 74, 17 }, { 0, 34, 74, 17 }, { 0, 17, 74, 17 },
			{ 0, 0, 0, 0 }, { 0, 136, 74, 17 }, { 0, 119, 74, 17 },
			{ 0, 0, 74, 17 }, { 0, 0, 0, 0 }, { 0, 153, 74, 17 },
			{ 0, 102, 74, 17 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 68, 74, 17 }, { 0, 170, 74, 17 }, { 0, 187, 74, 17 },
			{ 0, 0, 0, 0 } };

	public static final int[][] cursorRects = { { 0, 0, 23, 11 },
			{ 0, 22, 23, 11 }, { 0, 33, 23, 11 }, { 0, 11, 23, 11 } };

	public static final int[] paletteA = { 103, 108, 106 };

	public static final int[] paletteB = { 108, 106 };

	public static final int[] paletteC = { 104, 108, 106 };

	static {
		int[] paletteD = { 107, 108, 106 };
	}

	static final int[][] pointTable = { { 60, 73 }, { 35, 130 }, { 58, 187 },
			{ 180, 187 }, { 206, 129 }, { 179, 73 } };

	static final byte[] orderTable = { 5, 2, 1, 0, 3, 4 };

	public static final int[][] frameRects = { { 0, 0, 55, 17 },
			{ 0, 68, 55, 17 }, { 0, 85, 55, 17 }, { 0, 17, 55, 17 },
			{ 0, 34, 55, 17 }, { 0, 51, 55, 17 } };

	public static int[] workBuffer;

	public static final int[][] tileCodes = {
			{ 40, 192, 24, 135, 23, 143, 195, 34, 34, 171, 172, 104 },
			{ 40, 192, 24, 135, 23, 143, 195, 34, 23, 163, 195, 108 },
			{ 40, 192, 24, 100, 120, 160, 120, 72, 28, 236, 210, 236 },
			{ 70, 165, 40, 162, 46, 88, 149, 40, 0, 0, 0, 0 },
			{ 70, 165, 40, 50, 33, 69, 177, 202, 44, 50, 156, 156 },
			{ 70, 165, 40, 50, 30, 69, 180, 210, 42, 81, 156, 161 },
			{ 0, 0, 0, 0, 120, 160, 0, 0, 0, 0, 0, 0 },
			{ 70, 165, 40, 212, 120, 160, 0, 0, 45, 125, 149, 73 },
			{ 70, 165, 40, 40, 25, 56, 190, 217, 34, 79, 175, 152 },
			{ 0, 0, 0, 0, 25, 136, 190, 40, 0, 0, 0, 0 },
			{ 70, 165, 40, 202, 120, 160, 0, 0, 0, 0, 0, 0 },
			{ 70, 165, 40, 181, 46, 77, 149, 40, 0, 0, 0, 0 },
			{ 70, 165, 40, 50, 30, 69, 180, 210, 42, 81, 156, 161 },
			{ 70, 165, 40, 50, 31, 69, 180, 210, 42, 81, 156, 161 },
			{ 70, 165, 40, 50, 31, 75, 180, 210, 0, 0, 0, 0 } };

	/**
	 * data must hold at least seven entries, which are copied into saveData. Null leaves saveData
	 * as it is and just writes it again.
	 */
	public static void updateSaveData(String[] data) {
		if (data != null) {
			for (byte i = 0; i < StorageUtil.saveData.length; i++) {
				StorageUtil.saveData[i] = new String(data[i]);
			}
		}
		writeSaveRecord(StorageUtil.saveData);
	}

	/**
	 * @return the save data, or null when nothing is stored or reading fails
	 * */
	public static String[] readSaveData() {
		RecordStore rs = null;
		try {
			// The store is created if missing, so a first run finds it empty and returns null.
			rs = RecordStore.openRecordStore("sanguo_fighter22",
					true);
			if (rs.getNumRecords() != 0) {
				// Only the first enumerated record is read.
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				ByteArrayInputStream bais = new ByteArrayInputStream(rs
						.getRecord(re.nextRecordId()));
				DataInputStream dis = new DataInputStream(bais);
				// The seven strings are read in the order writeSaveRecord wrote them. The shared
				// array is returned, not a copy.
				for (byte i = 0; i < StorageUtil.saveData.length; i++) {
					StorageUtil.saveData[i] = dis.readUTF();
					System.out.println(StorageUtil.saveData[i]);
				}
				dis.close();
				rs.closeRecordStore();
				return StorageUtil.saveData;
			} else {
				rs.closeRecordStore();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeAfterError(rs);
			return null;
		}
	}

	private static void writeSaveRecord(String[] data) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (byte i = 0; i < data.length; i++) {
				dos.writeUTF(data[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] outbytes = baos.toByteArray();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("sanguo_fighter22",
					true);
			// The first save adds the record and later saves overwrite it, so the store holds a
			// single record.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(outbytes, 0, outbytes.length);
			} else {
				rs.setRecord(rs.enumerateRecords(null, null, false)
						.nextRecordId(), outbytes, 0, outbytes.length);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
			closeAfterError(rs);
		}
	}

	/**
	 * 
	 * @return true: topList ok,false :topList null
	 */
	public static boolean readTopList() {
		RecordStore rs = null;
		try {
			// The top list uses its own store with the same one-record layout as the save data.
			rs = RecordStore.openRecordStore("toplist31", true);
			if (rs.getNumRecords() != 0) {
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				ByteArrayInputStream bais = new ByteArrayInputStream(rs
						.getRecord(re.nextRecordId()));
				DataInputStream dis = new DataInputStream(bais);
				for (byte i = 0; i < StorageUtil.topScores.length; i++) {
					StorageUtil.topScores[i] = dis.readUTF();
				}
				dis.close();
				rs.closeRecordStore();
				return true;
			} else {
				rs.closeRecordStore();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeAfterError(rs);
			return false;
		}
	}

	/** Closes a store that a failed read or write left open; null when it never opened. */
	private static void closeAfterError(RecordStore rs) {
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Writes all ten topScores strings. Like writeSaveRecord, it adds the record when the store is
	 * empty and replaces it otherwise.
	 */
	public static void writeTopList() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for (byte i = 0; i < StorageUtil.topScores.length; i++) {
				dos.writeUTF(StorageUtil.topScores[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] outbytes = baos.toByteArray();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("toplist31", true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(outbytes, 0, outbytes.length);
			} else {
				rs.setRecord(rs.enumerateRecords(null, null, false)
						.nextRecordId(), outbytes, 0, outbytes.length);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
			closeAfterError(rs);
		}
	}
}
