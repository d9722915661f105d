/*
 * Checks the shop scene opened from main-scene entry 40. It covers the bag items listed for the
 * current map, the description panel that follows the selected spot, and the buy grid, which takes
 * key focus on select and gives it back on back.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The goods of the current map, described by the selected spot and in the "buy" grid's cursor. */
public class ShopTest extends GameTestBase {

	@Test
	public void theMapsGoodsAreListedAndDescribed() {
		mainScene();
		PageMenu shop = openEntry(40);
		int[] ids = { 0, 1, 9, 2, 3, 4 };
		assertEquals(ids.length, GameUtil.bagItems.size());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], ((Gem) GameUtil.bagItems.elementAt(i)).itemId);
		}
		assertTrue(panel(shop, 0).startsWith("Bình HP"));
		assertEquals("the grid shows the first goods' icon", 0x465A6E, rgb(screen(), 41, 41));
		press(RIGHT);
		// RIGHT moves the spot from 0 to 4, then DOWN and RIGHT reach 9. Spot 9 holds no goods, so
		// description element 0 is hidden.
		assertEquals(4, shop.selectedIndex);
		assertTrue(panel(shop, 0).startsWith("Bình MP"));
		press(DOWN);
		press(RIGHT);
		assertEquals(9, shop.selectedIndex);
		assertFalse("a spot without goods shows none", element(shop, 0).visible);

		// Once the grid holds the focus, RIGHT moves its cursor rather than the spot, and the
		// panel follows the grid's entry.
		press(FIRE);
		PageMenu grid = element(shop, 2).menu;
		assertTrue("select gives the grid its cursor", grid.active);
		assertEquals("Bình HP", panel(shop, 0));
		press(RIGHT);
		assertEquals(1, grid.cursor);
		assertEquals("Bình MP", panel(shop, 0));
		press(FIRE);
		assertTrue("select shows the full description", panel(shop, 0).startsWith("Bình MP[Cơ bản]|Hồi 40 MP.|MP +40"));
		back();
		assertFalse("back gives the focus back", grid.active);
		assertSame(shop, PageMenu.current());
	}
}
