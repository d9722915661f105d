/*
 * Checks what the player is told. A dialog is typed out by a key, then closed by the next key.
 * Wrapping keeps every character. Banners time out or wait for a key. Notices wrap, stack, and
 * expire. A panel scrolls only while its text overflows.
 */
package app.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Dialogs typed out, banners, notices, hints, help, coloured markup and the scrolling panel. */
public class FeedbackTest extends GameTestBase {

	@Test
	public void aDialogTypesItsTextThenAKeyFinishesAndTheNextCloses() {
		int cursor = PageMenu.current().cursor;
		// The "{0" markup colours its text with palette entry 0, and '|' starts a new line, which
		// gives two typed lines.
		Dialog.show(new Dialog("T", "{0ab}|cd ef", 160));
		TypeText[] lines = (TypeText[]) field(Dialog.current, "lines");
		assertEquals(2, lines.length);
		screen();
		assertFalse(lines[0].done);
		// The first key finishes the typing, and the dialog consumes it so the menu cursor does
		// not move.
		press(DOWN);
		assertTrue(lines[1].done);
		assertNotNull(Dialog.current);
		assertEquals("the menu did not get the key", cursor, PageMenu.current().cursor);
		press(DOWN);
		assertNull(Dialog.current);
		assertEquals(ColoredText.palette[0], ((int[]) field(lines[0], "colors"))[1]);
		assertEquals(0xFFFFFF, ((int[]) field(lines[1], "colors"))[0]);
	}

	@Test
	public void wrappingKeepsEveryCharacter() {
		// Wrapping at the width of "aaa bbb" keeps the space on the first line. The '|' forces a
		// break before "dd".
		String[] lines = GameUtil.wrapText("aaa bbb ccc|dd", GameUtil.textWidth("aaa bbb"));
		assertArrayEquals(new String[] { "aaa bbb ", "ccc", "dd" }, lines);
		assertArrayEquals(new String[] { "ab", "cd" }, ColoredText.split("{0ab}|cd", 100));
	}

	@Test
	public void bannersExpireOrGoByTheirKey() {
		Banner.show("x");
		for (int i = 0; i < 25 && !Banner.queue.isEmpty(); i++) {
			screen();
		}
		assertTrue(Banner.queue.isEmpty());
		// A banner queued this way outlasts 25 paints and is cleared only by the back key.
		Banner.enqueue(new Banner("y", 0, 11));
		for (int i = 0; i < 25; i++) {
			screen();
		}
		assertEquals("it waits for its key", 1, Banner.queue.size());
		back();
		assertTrue(Banner.queue.isEmpty());
	}

	@Test
	public void helpNoticesAndHints() throws Exception {
		choose(1);
		assertEquals("Trợ giúp", field(Dialog.current, "title"));
		back();
		back();
		assertNull(Dialog.current);
		GameUtil.showHint(1);
		assertEquals("MP không đủ: hãy dùng Bình MP trong túi đồ.", lastNotice());
		Image image = screen();
		// Notice lines wrap at screenWidth - 8, so each fill starts at least 2 pixels in and
		// column 0 stays clear. The first line is drawn at y 20, the second at 20 + fontSpacing,
		// so row 21 + fontSpacing must hit a second fill.
		assertNotEquals("a notice wider than the screen wraps", 0x1C3050, rgb(image, 0, 21));
		boolean stacked = false;
		for (int x = 0; x < GameCanvas.screenWidth; x++) {
			stacked |= rgb(image, x, 21 + GameCanvas.fontSpacing) == 0x1C3050;
		}
		assertTrue("its lines stack", stacked);
		GameUtil.showMessage("abc");
		assertEquals("abc", lastNotice());
		// Each notice counts down 25 updates and is then removed.
		waitFor("notices go after a while", new Check() {
			public boolean done() {
				return lastNotice() == null;
			}
		});
	}

	@Test
	public void thePanelScrollsTextLongerThanItsBox() {
		PageMenu main = mainScene();
		screen();
		assertTrue(panel(main, 45).length() > 0);
		assertEquals(Boolean.TRUE, field(element(main, 45).label, "scrolling"));
		// Text short enough for the box turns scrolling off.
		PageMenu.setItemText(45, "ngắn", -1, -1, true, 0, 0);
		assertEquals(Boolean.FALSE, field(element(main, 45).label, "scrolling"));
		mainScene();
		back();
	}
}
