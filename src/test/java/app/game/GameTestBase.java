package app.game;

import org.microemu.app.Headless;

/** Starts the game once, as the phone does: XMidlet through MicroEmulator's headless device. */
public abstract class GameTestBase {
	static synchronized void startGame() throws Exception {
		if (XMidlet.canvas != null) {
			return;
		}
		Headless.main(new String[] { "--usesystemclassloader", "app.game.XMidlet" });
		for (int i = 0; i < 100 && PageMenu.current() == null; i++) {
			Thread.sleep(50);
		}
	}
}
