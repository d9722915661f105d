package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: the goods of the current map, described by the selected spot and shown in the "buy" grid. */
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
		assertEquals(4, shop.selectedIndex);
		assertTrue(panel(shop, 0).startsWith("Bình MP"));
		press(DOWN);
		press(RIGHT);
		assertEquals(9, shop.selectedIndex);
		assertFalse("a spot without goods shows none", element(shop, 0).visible);
	}
}
