package app.game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the game as the phone does: XMidlet in MicroEmulator's headless device, once for each test
 * class (each runs in a JVM of its own), then plays it through the canvas's keys.
 */
public abstract class GameTestBase {
	/**
	 * Game actions; press maps them to this device's key codes.
	 */
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;

	@BeforeClass
	public static void startGame() throws Exception {
		// Each test class runs in its own JVM, so the game starts once per class. The check keeps
		// it from starting twice.
		if (XMidlet.canvas == null) {
			// The system class loader makes XMidlet's statics the same ones these tests read.
			Headless.main(new String[] { "--usesystemclassloader", "app.game.XMidlet" });
			// Waits up to 200 × 50 ms = 10 s for the first menu and the display.
			for (int i = 0; i < 200 && (PageMenu.current() == null || XMidlet.display == null); i++) {
				Thread.sleep(50);
			}
		}
	}

	/** A game action key: UP, DOWN, LEFT, RIGHT or FIRE. */
	static void press(int action) {
		key(XMidlet.canvas.getKeyCode(action));
	}

	/** A raw key code: a digit '0'-'9', '*', '#', or -6 and -7, the soft keys. */
	static void key(final int code) {
		onEventThread(new Runnable() {
			public void run() {
				XMidlet.canvas.keyPressed(code);
			}
		});
	}

	/** Runs r where the phone runs keys, paints and the game's steps, waits for it and fails as it fails. */
	static void onEventThread(final Runnable r) {
		final CountDownLatch done = new CountDownLatch(1);
		final RuntimeException[] failure = new RuntimeException[1];
		// callSerially runs r in line with key handling, painting and game steps, so tests never
		// race them.
		XMidlet.display.callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (RuntimeException e) {
					// Runtime exceptions are carried back and rethrown on the test thread. finally
					// releases the latch even when r throws something else.
					failure[0] = e;
				} finally {
					done.countDown();
				}
			}
		});
		try {
			// Fails if r has not ended within 5 s.
			assertTrue("the event thread answers", done.await(5, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	static void back() {
		// Back is soft key -7.
		key(-7);
	}

	/** Picks line i of the choice menu on top. */
	static void choose(int i) {
		for (int k = 0; k < i; k++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** The main scene on top: entered from the first menu, or what lies over it closed. */
	static PageMenu mainScene() {
		// Up to 20 backs close dialogs and menus above the main scene. A size of 2 means the first
		// menu plus the main scene.
		for (int i = 0; i < 20 && (PageMenu.instances.size() > 2 || Dialog.current != null); i++) {
			back();
		}
		if (PageMenu.instances.size() == 1) {
			while (PageMenu.current().cursor != 0) {
				press(UP);
			}
			press(FIRE);
		}
		return PageMenu.current();
	}

	/** Moves the main scene's pointer to an entry (36-44) and selects it. */
	static PageMenu openEntry(int element) {
		PageMenu main = PageMenu.current();
		// The element must be reachable by pressing RIGHT.
		while (main.selectedIndex != element) {
			press(RIGHT);
		}
		press(FIRE);
		// Paints so the menu just opened is laid out before it is returned.
		screen();
		return PageMenu.current();
	}

	/** What the canvas shows now. */
	static Image screen() {
		// paint is called directly into an offscreen image, on the event thread.
		final Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		onEventThread(new Runnable() {
			public void run() {
				XMidlet.canvas.paint(image.getGraphics());
			}
		});
		return image;
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Alpha is dropped, so colours compare as 0xRRGGBB.
		return pixel[0] & 0xFFFFFF;
	}

	static Sprite element(PageMenu menu, int index) {
		Scene scene = (Scene) field(menu, "scene");
		// An element of the scene's current frame.
		return (Sprite) scene.frames[scene.frameIndex].elements.elementAt(index);
	}

	/** The text a panel element shows, its lines joined by '|'. */
	static String panel(PageMenu menu, int index) {
		ColoredText label = element(menu, index).label;
		StringBuffer sb = new StringBuffer();
		// A null label gives "".
		for (int i = 0; label != null && i < label.lines.length; i++) {
			sb.append(i > 0 ? "|" : "").append(label.lines[i]);
		}
		return sb.toString();
	}

	static String lastNotice() {
		Vector notices = (Vector) field(Notice.class, "notices");
		// The newest notice's text, or null when there are none.
		return notices.isEmpty() ? null : (String) field(notices.lastElement(), "text");
	}

	static Gem find(int itemId) {
		for (int i = 0; i < GameUtil.bag.size(); i++) {
			if (((Gem) GameUtil.bag.elementAt(i)).itemId == itemId) {
				return (Gem) GameUtil.bag.elementAt(i);
			}
		}
		return null;
	}

	/** Waits up to 3 s for the game to reach a state. */
	static void waitFor(String what, Check check) throws InterruptedException {
		// 60 × 50 ms = 3 s. The check runs once more after the loop, so a state reached at the
		// last moment still passes.
		for (int i = 0; i < 60 && !check.done(); i++) {
			Thread.sleep(50);
		}
		assertTrue(what, check.done());
	}

	interface Check {
		boolean done();
	}

	/** A private field of an object, or a static one of a class. */
	static Object field(Object owner, String name) {
		try {
			// A Class means a static field. getDeclaredField finds only fields declared on that
			// exact class, not inherited ones.
			Class type = owner instanceof Class ? (Class) owner : owner.getClass();
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			// Reflection failures become test failures.
			throw new AssertionError(e);
		}
	}
}
