import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen. A loop thread ticks and repaints while the canvas is shown: first the
 * cut-scene plays, then the sprite layer is drawn.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public static boolean destroyed;

	/** 0 while the cut-scene plays, 10 in the game, 11 paused. */
	public static int state;

	/** The Graphics of the picture being painted. */
	public static Graphics canvasGraphics;

	/** Rows of comma-separated numbers that StorageUtil.parseRectRows reads. */
	public static String[] rowStrings;

	/** The running loop; stopGame clears it and the thread ends. */
	private static volatile Thread loop;

	private int tick;

	BattleSession session;

	private CgPlayer cgPlayer;

	private MapLayer layer;

	public final void init() {
		setFullScreenMode(true);
		session = new BattleSession();
		session.load();
		session.loadRanking();
		cgPlayer = new CgPlayer();
		cgPlayer.load(".png");
		cgPlayer.loadImages();
		layer = new MapLayer();
		layer.load(new DataInputStream(getClass().getResourceAsStream(
				"/map/layer.bin")));
		layer.renderer = new TileRenderer(new Image[][] {
				loadImages("/map/0_"), loadImages("/map/1_") });
	}

	/** Loads path + "0.png", path + "1.png" and so on, up to the first one missing. */
	private static Image[] loadImages(String path) {
		Vector images = new Vector();
		try {
			for (;;) {
				images.addElement(Image.createImage(path + images.size() + ".png"));
			}
		} catch (IOException e) {
		}
		Image[] result = new Image[images.size()];
		images.copyInto(result);
		return result;
	}

	public static void setState(int newState) {
		state = newState;
	}

	public static void stopGame() {
		loop = null;
	}

	protected final void showNotify() {
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	public final void run() {
		while (loop == Thread.currentThread()) {
			tick++;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	/** In state 11 nothing is drawn, so the picture stays. */
	protected final void paint(Graphics g) {
		canvasGraphics = g;
		if (state == 0) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			cgPlayer.draw(g, 0, 0);
			if (cgPlayer.isFinished()) {
				cgPlayer.release();
				setState(10);
			}
		} else if (state == 10) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			layer.draw(tick, 0, 120, 160, false, false);
		}
	}

	protected final void keyPressed(int keyCode) {
		if (state == 11) {
			setState(10);
		}
	}

	/**
	 * MapLayer's readers: a failed read gives 0, but readBlock throws. 16-bit values are
	 * little-endian.
	 */
	static byte readRawByte(DataInputStream in) {
		try {
			return in.readByte();
		} catch (IOException e) {
			return 0;
		}
	}

	static byte readByteValue(DataInputStream in) {
		return readRawByte(in);
	}

	static short readShortValue(DataInputStream in) {
		int low = readRawByte(in) & 0xff;
		return (short) (((readRawByte(in) & 0xff) << 8) + low);
	}

	static int readUnsignedId(DataInputStream in) {
		return readShortValue(in) & 0xffff;
	}

	static int readCount(DataInputStream in) {
		return readUnsignedId(in);
	}

	static void readBlock(DataInputStream in, byte[] buf, int off, int len)
			throws IOException {
		in.readFully(buf, off, len);
	}

	static void drawSprite(Image image, int srcX, int srcY, int width,
			int height, int transform, int x, int y, int anchor) {
		canvasGraphics.drawRegion(image, srcX, srcY, width, height, transform,
				x, y, anchor);
	}
}
