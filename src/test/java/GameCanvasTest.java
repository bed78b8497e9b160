import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as the phone runs it: MicroEmulator loads Main with its own MIDlet class loader, so
 * the game's statics are read through that loader.
 */
public class GameCanvasTest {
	private static MIDlet midlet;

	@BeforeClass
	public static void startPhone() {
		Headless.main(new String[] { "--resizableDevice", "240", "320", "Main" });
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	private static Object get(String className, String field) {
		try {
			java.lang.reflect.Field f = midlet.getClass().getClassLoader()
					.loadClass(className).getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void startPlaysCutSceneThenPauseResumeAndExit() throws Exception {
		assertEquals("Main", midlet.getClass().getName());
		await(() -> get("GameCanvas", "state").equals(10));
		Canvas canvas = (Canvas) get("Main", "m_game");
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		assertSame(canvas, access.getDisplayAccess().getCurrent());
		assertEquals(240, canvas.getWidth());
		assertEquals(320, canvas.getHeight());

		Thread loop = (Thread) get("GameCanvas", "loop");
		access.pauseApp();
		assertEquals(11, get("GameCanvas", "state"));
		loop.join(2000);
		assertFalse(loop.isAlive());

		access.startApp();
		assertSame(canvas, get("Main", "m_game"));
		await(() -> get("GameCanvas", "loop") != null);
		access.getDisplayAccess().keyPressed(Canvas.KEY_NUM5);
		await(() -> get("GameCanvas", "state").equals(10));

		loop = (Thread) get("GameCanvas", "loop");
		access.destroyApp(true);
		assertEquals(Boolean.TRUE, get("GameCanvas", "destroyed"));
		assertNull(get("Main", "m_game"));
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	private static Image filled(int width, int height, int left, int right) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(left);
		g.fillRect(0, 0, width / 2, height);
		g.setColor(right);
		g.fillRect(width / 2, 0, width - width / 2, height);
		return image;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void layerDrawsFlippedFrameAndSkipsPartsOffScreen() throws Exception {
		MapLayer layer = new MapLayer();
		layer.load(new DataInputStream(GameCanvasTest.class
				.getResourceAsStream("/map/layer.bin")));
		assertEquals(8, layer.boxes.length);
		Image tile0 = filled(32, 32, 0xff0000, 0x0000ff);
		Image tile1 = filled(16, 48, 0x00ff00, 0x00ff00);
		layer.renderer = new TileRenderer(new Image[][] { { tile0, tile1, tile1 },
				{ tile1, tile1, tile1 } });
		Image screen = Image.createImage(240, 320);
		GameCanvas.canvasGraphics = screen.getGraphics();

		// Mirrored about x 120: the part at -32 lands at 120..152 with its tile mirrored, the
		// part flipped in the file at 88..120 unmirrored, and the 16x48 tile at 112..128.
		layer.draw(0, 0, 120, 160, true, false);
		assertEquals(0xff0000, pixel(screen, 95, 150));
		assertEquals(0x0000ff, pixel(screen, 110, 150));
		assertEquals(0x0000ff, pixel(screen, 125, 150));
		assertEquals(0xff0000, pixel(screen, 145, 150));
		assertEquals(0x00ff00, pixel(screen, 120, 200));
		assertEquals(0xffffff, pixel(screen, 80, 150));

		// Tick 8 is the tiles' second animation frame.
		layer.draw(8, 0, 120, 160, true, false);
		assertEquals(0x00ff00, pixel(screen, 125, 150));

		// Every part lies left of the screen: none is drawn, so the clip is left as it was.
		GameCanvas.canvasGraphics.setClip(1, 2, 3, 4);
		layer.draw(0, 0, -100, 160, false, false);
		assertEquals(1, GameCanvas.canvasGraphics.getClipX());
	}

	@Test
	public void cutScenePartIsMirroredBeforeItTurns() throws Throwable {
		// The game's loader serves the player's own resource reads, as on the phone.
		Class<?> type = midlet.getClass().getClassLoader().loadClass("CgPlayer");
		Object player = type.newInstance();
		type.getMethod("load", String.class).invoke(player, "_t.png");
		type.getMethod("loadImages").invoke(player);
		// A method handle, as reflection called often defines classes that the game's loader
		// cannot link.
		MethodHandle draw = MethodHandles.publicLookup().findVirtual(type, "draw",
				MethodType.methodType(void.class, Graphics.class, int.class, int.class));
		Image screen = Image.createImage(240, 320);
		// Tick 40 draws pose 2: image b, red over blue, at (96,128), flipped vertically and
		// turned by 180 degrees, which is a mirror about its vertical axis.
		for (int tick = 0; tick <= 40; tick++) {
			draw.invoke(player, screen.getGraphics(), 0, 0);
		}
		assertEquals(0xff0000, pixel(screen, 100, 130));
		assertEquals(0x0000ff, pixel(screen, 100, 140));
	}
}
