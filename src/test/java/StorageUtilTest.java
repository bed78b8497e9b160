/*
 * Checks StorageUtil's static helpers: rectangle overlap and move, comma-list parsers, descending
 * sort and bounded random values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StorageUtilTest {
	@Test
	public void rects() {
		// Rects are {left, top, right, bottom}, and rects that only touch at an edge do not
		// overlap. A move adds dx to both x values and dy to both y values, so {0,0,10,10} moved
		// by (3,-2) becomes {3,-2,13,8}.
		short[] rect = { 0, 0, 10, 10 };
		assertTrue(StorageUtil.rectsOverlap(rect, new short[] { 5, 5, 15, 15 }));
		assertFalse(StorageUtil.rectsOverlap(rect, new short[] { 10, 0, 20, 10 }));
		assertFalse(StorageUtil.rectsOverlap(new short[] { 5, 0, 5, 10 }, rect));
		StorageUtil.moveRect(rect, 3, -2);
		assertArrayEquals(new short[] { 3, -2, 13, 8 }, rect);
	}

	@Test
	public void parsers() {
		assertArrayEquals(new short[] { 10, -2, 7 }, StorageUtil.parseShorts("10,-2,7"));
		// 70000 lies outside the short range, so it needs parseInts.
		assertArrayEquals(new int[] { 70000, 1 }, StorageUtil.parseInts("70000,1"));
		GameCanvas.rowStrings = new String[] { "9", "1,2,3", "4,5" };
		// Rows are read from index 1 on. The entry read at index 1 is then null, while row 0,
		// outside the range, is kept.
		short[][] rows = StorageUtil.parseRectRows(1, 2);
		assertArrayEquals(new short[] { 1, 2, 3 }, rows[0]);
		assertArrayEquals(new short[] { 4, 5 }, rows[1]);
		assertEquals("9", GameCanvas.rowStrings[0]);
		assertNull(GameCanvas.rowStrings[1]);
	}

	@Test
	public void sortAndRandom() {
		assertArrayEquals(new int[] { 9, 5, 5, 3 }, StorageUtil.sortDescending(new int[] { 3, 5, 9, 5 }, 2));
		boolean low = false;
		boolean high = false;
		// 300 draws make reaching both ends of 3..5 near certain, which shows the upper bound is
		// included.
		for (int i = 0; i < 300; i++) {
			int value = StorageUtil.randomRange(3, 5);
			assertTrue(value >= 3 && value <= 5);
			low |= value == 3;
			high |= value == 5;
		}
		assertTrue(low && high);
	}
}
