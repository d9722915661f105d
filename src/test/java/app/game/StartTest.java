package app.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Start, the first menu, a tip while loading, pause and resume, exit. */
public class StartTest extends GameTestBase {

	@Test
	public void startsPausesResumesAndExits() throws Exception {
		// Every pixel position in these tests assumes a 176 by 220 screen.
		assertEquals(176, GameCanvas.screenWidth);
		assertEquals(220, GameCanvas.screenHeight);
		PageMenu first = PageMenu.current();
		assertArrayEquals(new String[] { "Vào trò chơi", "Trợ giúp", "Thoát" }, first.items);
		assertNotNull(GameUtil.player);
		assertTrue(GameUtil.bag.size() > 0);

		// the text menu wraps both ways, and back on the first menu keeps it
		press(UP);
		// UP from the first of three items wraps to index 2, and DOWN wraps back to 0.
		assertEquals(2, first.cursor);
		press(DOWN);
		assertEquals(0, first.cursor);
		back();
		assertSame(first, PageMenu.current());

		// select ends in GameUtil.select: the main scene opens over the first menu
		press(FIRE);
		assertEquals(2, PageMenu.instances.size());
		assertFalse(GameUtil.loading);
		back();
		assertSame(first, PageMenu.current());

		// pause stops the game's steps; resume goes on with the same game
		XMidlet.instance.pauseApp();
		assertTrue(GameUtil.gamePaused);
		Effect.spawn(1, 50, 50, 0);
		Effect effect = (Effect) ((java.util.Vector) field(GameUtil.class, "effects")).lastElement();
		int frame = effect.seqFrame;
		// While paused, the effect gains no frame in 300 ms.
		Thread.sleep(300);
		assertEquals(frame, effect.seqFrame);
		GameUtil canvas = XMidlet.canvas;
		XMidlet.instance.startApp();
		assertFalse(GameUtil.gamePaused);
		// Resume keeps the same canvas, so the game goes on where it was.
		assertSame(canvas, XMidlet.canvas);
		assertSame(first, PageMenu.current());

		// a tip shows while a scene loads, and the menus wait for it
		GameUtil.loading = true;
		Credits.wrap();
		Image image = screen();
		GameUtil.loading = false;
		boolean text = false;
		for (int x = 0; x < GameCanvas.screenWidth; x++) {
			// Looks along the row half a character below the middle for white tip text.
			text |= rgb(image, x, GameCanvas.screenHeight / 2 + GameCanvas.fontCharWidth / 2) == 0xFFFFFF;
		}
		assertTrue("the tip is drawn in white at the middle", text);
		assertEquals("the menus wait for the load", 0, rgb(image, GameCanvas.screenWidth / 2, 95));

		// exit ends the MIDlet: its thread stops
		choose(2);
		// Index 2 is "Thoát". Two readings of animTick 300 ms apart stay equal once the thread has
		// stopped.
		Thread.sleep(300);
		int tick = GameUtil.animTick;
		Thread.sleep(300);
		assertEquals(tick, GameUtil.animTick);
	}
}
