package app.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 2: the main scene draws its elements from main.act with the player's values; its pointer and entries. */
public class MainSceneTest extends GameTestBase {

	@Test
	public void elementsDrawWithThePlayersValues() {
		PageMenu main = mainScene();
		Image image = screen();
		assertEquals("status bar [1]", 0x182848, rgb(image, 170, 52));
		assertEquals("full HP bar [13]", 0xC82828, rgb(image, 22 + 58, 19));
		assertEquals("the player's body [5 role]", 0x969696, rgb(image, 30, 100));
		assertEquals("the player's weapon", 0x785A3C, rgb(image, 42, 90));
		assertEquals("level badge [4]: frame 0 at level 1", 0xFFA028, rgb(image, 160, 21));
		assertEquals("no gear worn [7]", 0, rgb(image, 61, 63));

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
		assertEquals(3, PageMenu.instances.size());
		back();
		assertSame(main, PageMenu.current());
	}
}
