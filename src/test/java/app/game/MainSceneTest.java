/*
 * Drives the main scene through the GameTestBase helpers. It checks the scene by sampling pixel
 * colours of the rendered screen, by reading selection indexes and panel texts, and by calling the
 * resolvers behind value texts. The tests change shared static game state: the bag, the player,
 * the quick slots and the menu stack. One test adds elements to the scene's current frame for a
 * while and removes them in finally, so that later tests see the scene unchanged.
 */
package app.game;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The main scene draws its elements from main.act with the player's values; its pointer and entries. */
public class MainSceneTest extends GameTestBase {

	@Test
	public void elementsDrawWithThePlayersValues() {
		PageMenu main = mainScene();
		Image image = screen();
		assertEquals("status bar [1]", 0x182848, rgb(image, 170, 52));
		// The HP bar starts at x 22. A full bar is filled at offset 58. After HP is halved, the
		// fill reaches offset 28 but not offset 32, so the filled length follows hp over maxHp.
		assertEquals("full HP bar [13]", 0xC82828, rgb(image, 22 + 58, 19));
		assertEquals("the player's body [5 role]", 0x969696, rgb(image, 30, 100));
		assertEquals("the player's weapon", 0x785A3C, rgb(image, 42, 90));
		assertEquals("level badge [4]: frame 0 at level 1", 0xFFA028, rgb(image, 160, 21));
		assertEquals("no gear worn [7]", 0, rgb(image, 61, 63));

		// Item 2 is taken out of the bag before it is applied to the player, and the weapon colour
		// sampled below then changes.
		Gem sword = find(2);
		GameUtil.bag.removeElement(sword);
		Gem.applyGem(GameUtil.player, sword);
		GameUtil.player.hp = GameUtil.player.maxHp / 2;
		Slot.placeCard(0, find(0));
		image = screen();
		assertEquals("half HP bar", 0xC82828, rgb(image, 22 + 28, 19));
		assertEquals("half HP bar ends", 0x182848, rgb(image, 22 + 32, 19));
		assertEquals("gear worn [7]", 0x465A6E, rgb(image, 61, 63));
		assertEquals("quick slot [9] with its card", 0x465A6E, rgb(image, 16 + 15, 134 + 15));
		assertEquals("the weapon image swapped", 0xC8C8DC, rgb(image, 42, 90));

		// value text [2] reads the named values
		Scene scene = (Scene) field(main, "scene");
		assertEquals(GameUtil.player.level, Sprite.resolveValue("level,2", scene));
		assertEquals(ExpTable.expForLevel(1), Sprite.resolveValue("expNext", scene));
		assertEquals(GameUtil.money, element(main, 10).getValue(scene));
	}

	@Test
	public void thePointerMovesAndEntriesOpenAndClose() {
		PageMenu main = mainScene();
		// LEFT is pressed until index 36, which gives a known start wherever the pointer was left.
		// RIGHT then goes from 36 to 37, and DOWN goes from 37 to 40, three entries on. Two UPs
		// from 40 wrap to 43.
		while (main.selectedIndex != 36) {
			press(LEFT);
		}
		press(RIGHT);
		assertEquals(37, main.selectedIndex);
		assertEquals("the entry's description", "Kỹ năng: xem và đặt phím tắt", panel(main, 45).replace("|", ""));
		press(DOWN);
		assertEquals(40, main.selectedIndex);
		press(UP);
		press(UP);
		assertEquals("up wraps to the bottom row", 43, main.selectedIndex);
		openEntry(38);
		// Opening entry 38 puts a third menu above the first menu and the main scene. Back takes
		// it off again.
		assertEquals(3, PageMenu.instances.size());
		back();
		assertSame(main, PageMenu.current());
	}

	@Test
	public void elementsOutsideTheListedKindsAndShortTextsDraw() {
		PageMenu main = mainScene();
		Scene scene = (Scene) field(main, "scene");
		Vector elements = scene.frames[scene.frameIndex].elements;
		Sprite grid = new Sprite();
		grid.type = 6;
		grid.text = "2,2,20,20,other,1";
		grid.bounds = new Bounds(-20, -20, 40, 40);
		Sprite list = new Sprite();
		list.type = 10;
		list.name = "other";
		list.text = "a+b+c,0,0,none";
		list.bounds = new Bounds(-20, 20, 40, 60);
		elements.addElement(grid);
		elements.addElement(list);
		try {
			screen();
			assertNull("a grid of no known mode draws nothing", grid.menu);
			assertEquals("another list shows its own entries", 3, list.menu.visibleRows);

			main.focusItem(elements.indexOf(grid));
			main.focusItem(-1);
			assertEquals("the focus is dropped", -1, field(PageMenu.class, "focusIndex"));

			PageMenu.setItemText(45, "", -1, -1, true, 0, 0);
			PageMenu.setItemText(45, "&", -1, -1, true, 0, 0);
			assertEquals("&", panel(main, 45));
		} finally {
			elements.removeElement(grid);
			elements.removeElement(list);
		}
	}

	@Test
	public void clearingTheMenusDropsTheFocus() {
		mainScene();
		openEntry(36);
		// Instances 0 and 1 are the first menu and the main scene. They are added back after
		// clearAll so that openEntry finds its usual stack.
		PageMenu first = (PageMenu) PageMenu.instances.elementAt(0);
		PageMenu main = (PageMenu) PageMenu.instances.elementAt(1);
		PageMenu.clearAll();
		PageMenu.add(first);
		PageMenu.add(main);
		PageMenu achievements = openEntry(39);
		try {
			PageMenu list = element(achievements, 2).menu;
			press(DOWN);
			assertEquals("keys stay with the scene until its list is chosen", 0, list.cursor);
		} finally {
			// Removes the achievements scene so that later tests start from the main scene.
			PageMenu.remove(PageMenu.currentIndex);
		}
	}
}
