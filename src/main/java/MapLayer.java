/*
 * Loads an animation definition from a stream and draws its parts with flipping and screen
 * clipping. load reads these sections in a fixed order: a header id, a coordinate table, parts
 * made of 4-byte tile entries with optional extra coordinates, frames of 2-byte entries with a
 * time byte, and boxes of four shorts. draw turns one part's entries into tiles. It uses the
 * attached renderer when one is set, otherwise GameCanvas.drawSprite.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MapLayer {

	public byte[] frameLengths;

	public byte[][] frameData;

	public byte[] frameTimes;

	public short[] boxes;


	private short[] coords;

	private byte[] partCounts;

	private short[] partStart;

	private byte[] partData;

	private boolean compactCoords;

	public short[] extraCoords;

	public TileRenderer renderer;

	public static int[] scratchInts;

	public static long[] scratchLongs;

	public int headerId;

	public final void load(DataInputStream in) {
		headerId = GameCanvas.readUnsignedId(in);
		// The first count is read only to keep the stream position and is not kept.
		GameCanvas.readCount(in);
		int n = GameCanvas.readCount(in);
		coords = new short[n << 1];
		// With the compact layout fixed on, each coordinate entry is a width and height pair,
		// which matches the n << 1 array size.
		compactCoords = true;
		int stride = compactCoords ? 2 : 4;
		for (int p = 0; p < n; p++) {
			for (int q = 0; q < stride; q++) {
				coords[p * stride + q] = GameCanvas.readShortValue(in);
			}
		}
		n = GameCanvas.readCount(in);
		// Each part has eight slots: flag 0x80 fills the first four and flag 0x40 the last four.
		// Slots whose flag is absent stay 0.
		extraCoords = new short[n << 3];
		partCounts = new byte[n];
		partStart = new short[n];
		short runningStart = 0;
		// The count gives the total number of tile entries, four bytes each. With part counts 3
		// and 2, partStart is 0 and 3, and their bytes are 0..11 and 12..19.
		partData = new byte[GameCanvas.readCount(in) << 2];
		for (int p = 0; p < n; p++) {
			byte flags = GameCanvas.readByteValue(in);
			byte count = GameCanvas.readByteValue(in);
			partCounts[p] = count;
			partStart[p] = runningStart;
			int dst = runningStart << 2;
			runningStart += count;
			int remaining = count << 2;
			while (--remaining >= 0) {
				partData[dst++] = GameCanvas.readRawByte(in);
			}
			if ((flags & 0x80) != 0) {
				extraCoords[p << 3] = GameCanvas.readRawByte(in);
				extraCoords[(p << 3) + 1] = GameCanvas.readRawByte(in);
				extraCoords[(p << 3) + 2] = GameCanvas.readRawByte(in);
				extraCoords[(p << 3) + 3] = GameCanvas.readRawByte(in);
			}
			if ((flags & 0x40) != 0) {
				extraCoords[(p << 3) + 4] = GameCanvas.readRawByte(in);
				extraCoords[(p << 3) + 5] = GameCanvas.readRawByte(in);
				extraCoords[(p << 3) + 6] = GameCanvas.readRawByte(in);
				extraCoords[(p << 3) + 7] = GameCanvas.readRawByte(in);
			}
		}
		n = GameCanvas.readCount(in);
		frameLengths = new byte[n];
		frameData = new byte[n][];
		frameTimes = new byte[n];
		for (int p = 0; p < n; p++) {
			byte length = GameCanvas.readByteValue(in);
			frameLengths[p] = length;
			frameData[p] = new byte[length << 1];
			try {
				// A failed read leaves this frame zeroed with time 0, and loading goes on with the
				// next frame.
				GameCanvas.readBlock(in, frameData[p], 0, length << 1);
				frameTimes[p] = GameCanvas.readByteValue(in);
			} catch (Exception e) {
			}
		}
		n = GameCanvas.readByteValue(in);
		// The stored value is one less than the number of boxes, so 0 gives one box of four
		// shorts.
		n++;
		boxes = new short[n << 2];
		for (int p = 0; p < n; p++) {
			boxes[p << 2] = GameCanvas.readShortValue(in);
			boxes[(p << 2) + 1] = GameCanvas.readShortValue(in);
			boxes[(p << 2) + 2] = GameCanvas.readShortValue(in);
			boxes[(p << 2) + 3] = GameCanvas.readShortValue(in);
		}
	}

	public final void draw(int tick, int partIdx, int drawX, int drawY,
			boolean flipH, boolean flipV) {
		byte[] pd = this.partData;
		int start = partStart[partIdx] << 2;
		int end = start + (partCounts[partIdx] << 2);
		for (int pos = start; pos < end; pos += 4) {
			// The top two bits of the second byte are the transform: 0x2 mirrors horizontally and
			// 0x1 vertically. For example, bytes 0x05, 0x41 give flags 1 and coordinate index 5 +
			// (1 << 8) = 261.
			int flags = (pd[pos + 1] & 0xFF) >> 6;
			int offset;
			short srcX;
			short srcY;
			short width;
			short height;
			if (compactCoords) {
				// low byte plus 6 high bits form the coordinate index
				offset = (pd[pos] & 0xFF) + ((pd[pos + 1] & 0x3F) << 8);
				// Doubling turns the index into the position of its width and height pair, so
				// index 261 reads coords[522] and coords[523].
				offset = offset << 1;
				srcX = 0;
				srcY = 0;
				width = coords[offset];
				height = coords[offset + 1];
			} else {
				offset = ((pd[pos] & 0xFF)) << 2;
				srcX = coords[offset];
				srcY = coords[offset + 1];
				width = coords[offset + 2];
				height = coords[offset + 3];
			}
			int x;
			if (flipH) {
				// Flipping mirrors the offset about drawX and toggles the bit, and the bit then
				// shifts x by the width. With drawX 100, offset 10 and width 16, x becomes 90 then
				// 74, so the tile spans 74..90, the mirror of 110..126.
				x = drawX - pd[pos + 2];
				flags ^= 0x2;
			} else {
				x = drawX + pd[pos + 2];
			}
			int y;
			if (flipV) {
				y = drawY - pd[pos + 3];
				flags ^= 0x1;
			} else {
				y = drawY + pd[pos + 3];
			}
			if ((flags & 0x2) != 0) {
				x -= width;
			}
			if ((flags & 0x1) != 0) {
				y -= height;
			}
			int clipLeft = x;
			int clipTop = y;
			int clipRight = x + width;
			int clipBottom = y + height;
			// Only the right and bottom edges are cut to the 240 by 320 screen. The test below
			// skips tiles with no width or height left on screen.
			if (clipRight > 240) {
				clipRight = 240;
			}
			if (clipBottom > 320) {
				clipBottom = 320;
			}
			if (clipRight > 0 && clipBottom > 0 && clipRight - clipLeft > 0
					&& clipBottom - clipTop > 0) {
				GameCanvas.canvasGraphics.setClip(clipLeft, clipTop,
						clipRight - clipLeft, clipBottom - clipTop);
				if (renderer != null) {
					renderer.setFrame(tick);
					if (compactCoords) {
						// offset >> 1 restores the coordinate index that the renderer expects.
						renderer.drawTile(GameCanvas.canvasGraphics, offset >> 1,
								x, y, flags);
					} else {
						renderer.drawTile(GameCanvas.canvasGraphics, offset >> 2,
								x, y, flags);
					}
				} else {
					try {
						GameCanvas.drawSprite(null, srcX, srcY, width, height, flags,
								x, y, Graphics.TOP | Graphics.LEFT);
					} catch (Exception e) {
					}
				}
				// The full-screen clip is put back after every drawn tile.
				GameCanvas.canvasGraphics.setClip(0, 0, 240, 320);
			}
		}
	}
}
