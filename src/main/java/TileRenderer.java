import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws MapLayer's tiles. frames[f][t] is the image of tile t in animation frame f.
 */
public final class TileRenderer {
	private Image[][] frames;

	private int frame;

	public TileRenderer(Image[][] frames) {
		this.frames = frames;
	}

	/** Each animation frame lasts eight ticks. */
	public final void setFrame(int tick) {
		frame = (tick >> 3) % frames.length;
	}

	/** flags is the drawRegion transform: 2 MIRROR, 1 MIRROR_ROT180, 3 ROT180. */
	public final void drawTile(Graphics g, int tile, int x, int y, int flags) {
		Image image = frames[frame][tile];
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), flags,
				x, y, Graphics.LEFT | Graphics.TOP);
	}
}
