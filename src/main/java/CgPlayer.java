/*
 * Plays a sequence of poses read from /cg/cg.bin, where each pose is a set of image parts drawn
 * together for a fixed number of draw calls. The resource is a list of image paths, then the poses
 * with their parts. Calls must come in order: load reads the file, loadImages creates one Image
 * per path and rewinds playback, then draw is called once per frame until isFinished returns true.
 * release drops every array, so load must run again before the player is reused.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CgPlayer {
	private String[] framePaths;

	private Image[] frameImages;

	private Pose[] poses;

	private int poseIndex;

	private int frameTick;

	private Pose currentPose;

	/**
	 * Any read error stops loading silently and leaves partly filled arrays; the stream is closed
	 * either way. postFix is appended to every image path.
	 */
	public final void load(String postFix) {
		String path = "/cg/cg.bin";
		// The path is absolute, so the resource resolves from the archive root whichever class it
		// is looked up through.
		final DataInputStream in = new DataInputStream(path.getClass()
				.getResourceAsStream(path));
		try {
			int n = readShort(in);
			framePaths = new String[n];
			for (int i = 0; i < n; i++) {
				// One length byte comes before each name, and the name bytes are decoded with the
				// platform default charset.
				int len = in.readByte();
				byte[] result = new byte[len];
				in.readFully(result);
				framePaths[i] = "/cg/" + new String(result) + postFix;
			}
			n = readShort(in);
			poses = new Pose[n];
			for (int i = 0; i < n; i++) {
				poses[i] = new Pose();
				// Duration counts draw calls, not milliseconds.
				poses[i].duration = readShort(in);
				int partCount = readShort(in);
				poses[i].parts = new FramePart[partCount];
				for (int j = 0; j < partCount; j++) {
					poses[i].parts[j] = new FramePart();
					poses[i].parts[j].positionX = readShort(in);
					poses[i].parts[j].positionY = readShort(in);
					poses[i].parts[j].rotation = readShort(in);
					// Only the value 1 sets a flip; any other value leaves it false.
					if (readShort(in) == 1) {
						poses[i].parts[j].flipX = true;
					}
					if (readShort(in) == 1) {
						poses[i].parts[j].flipY = true;
					}
					poses[i].parts[j].imageIndex = readShort(in);
				}
			}
		} catch (Exception e) {
		}
		try {
			in.close();
		} catch (Exception e) {
		}
	}

	/** Reads a little-endian 16-bit value; 0 on read error. */
	private static short readShort(DataInputStream in) {
		int n = 0;
		try {
			int low = in.readByte();
			// The low byte comes first: bytes 0x34 then 0x12 give 0x1234. The short cast makes
			// 0xFF, 0xFF read as -1.
			n = ((in.readByte() & 0xff) << 8) + (low & 0xff);
		} catch (IOException e) {
		}
		return (short) n;
	}

	public final void loadImages() {
		poseIndex = 0;
		frameTick = 0;
		// Poses must already be loaded, and the first pose becomes current before any draw.
		currentPose = poses[poseIndex];
		frameImages = new Image[framePaths.length];
		for (int i = 0; i < framePaths.length; i++) {
			try {
				// An image that fails to load leaves a null entry, which draw would use if a part
				// indexes it.
				frameImages[i] = Image.createImage(framePaths[i]);
			} catch (IOException e) {
			}
		}
	}

	public final void release() {
		poses = null;
		framePaths = null;
		if (frameImages != null) {
			for (int i = 0; i < frameImages.length; i++) {
				frameImages[i] = null;
			}
		}
		frameImages = null;
		poseIndex = 0;
		frameTick = 0;
		System.gc();
	}

	public final void draw(Graphics g, int baseX, int baseY) {
		FramePart part;
		for (int i = 0; i < currentPose.parts.length; i++) {
			part = currentPose.parts[i];
			// Both flips give TRANS_MIRROR (2) OR TRANS_MIRROR_ROT180 (1), which is 3, the same as
			// TRANS_ROT180.
			int flip = 0;
			if (part.flipX) {
				flip = Sprite.TRANS_MIRROR;
			}
			if (part.flipY) {
				flip |= Sprite.TRANS_MIRROR_ROT180;
			}
			// Rotations 1, 2 and 3 turn the flipped part by 90, 180 and 270 degrees: XOR with those
			// transforms flips first, then turns.
			switch (part.rotation) {
			case 1:
				flip ^= Sprite.TRANS_ROT90;
				break;
			case 2:
				flip ^= Sprite.TRANS_ROT180;
				break;
			case 3:
				flip ^= Sprite.TRANS_ROT270;
				break;
			}

			// parts are placed relative to the screen centre
			g.drawRegion(frameImages[part.imageIndex], 0, 0,
					frameImages[part.imageIndex].getWidth(),
					frameImages[part.imageIndex].getHeight(), flip, 120
							+ part.positionX, 160 + part.positionY,
					Graphics.LEFT | Graphics.TOP);
		}

		frameTick++;
		// A pose with duration 3 shows for three draws. A duration of 0 or less still shows for
		// one draw.
		if (frameTick >= currentPose.duration) {
			poseIndex++;
			frameTick = 0;

			// Past the last pose, currentPose keeps the last pose, so later draws repeat it while
			// isFinished reports true.
			if (poseIndex < poses.length) {
				currentPose = poses[poseIndex];
			}
		}
	}

	public final boolean isFinished() {
		if (poseIndex >= poses.length) {
			return true;
		}
		return false;
	}

}
