/*
 * Runs the MIDlet lifecycle around one shared GameCanvas. The canvas is created and initialised
 * only on the first start. Pausing moves state 10 to 11 and stops the game. Destroying marks it
 * destroyed, stops it, drops it and then waits before notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	/** Game form instance */
	public static Main m_midlet = null;
	/** The class containing canvas */
	public static GameCanvas m_game = null;

	public boolean isState = false;

	public static long num = 1834839927;

	public Main() {
		m_midlet = this;
	}

	public void startApp() {
		// This is cleared on every start, so a restart after destroyApp can run again.
		GameCanvas.destroyed = false;

		if (m_game == null) {
			m_game = new GameCanvas();
			m_game.init();
		}
		Display.getDisplay(m_midlet).setCurrent(m_game);
	}

	public void pauseApp() {
		if (m_game != null) {
			if (GameCanvas.state == 10) {
				GameCanvas.setState(11);
			}
			GameCanvas.stopGame();
		}
	}

	public void destroyApp(boolean unconditional) {
		if (m_game != null) {
			GameCanvas.destroyed = true;
			GameCanvas.stopGame();
			m_game = null;
		}

		try {
			// 退出前短暂休眠
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}

		notifyDestroyed();
	}
}
