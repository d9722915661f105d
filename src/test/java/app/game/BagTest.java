/*
 * Runs the bag through its real keys. The main scene's entry 36 opens a grid of the shared bag,
 * and FIRE on a cell opens a choice menu. The tests use its lines as 0 use or equip, 1 combine, 2
 * socket, 3 upgrade and 4 quick slot. Effects are then read back from the player, the registry of
 * worn gear, the bag's stacks and the notices. Gems that a test creates stay in the shared bag, so
 * later tests find items by id through find rather than by position.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The bag's grid and panel, and what the player does with the item under its cursor. */
public class BagTest extends GameTestBase {

	/** Opens the bag from the main scene; returns its grid's menu. */
	static PageMenu openBag() {
		// The bag is reached from the main scene, so any menus left open by an earlier test are
		// closed first.
		mainScene();
		// Element 2 of the bag's scene carries the grid's own menu, whose cursor indexes the bag.
		return element(openEntry(36), 2).menu;
	}

	/** Puts the grid cursor on gem and picks a line of its choice menu. */
	static void act(PageMenu grid, Gem gem, int choice) {
		// Each key moves the cursor one cell, so stepping right or left until it equals the gem's
		// bag index selects it.
		int target = GameUtil.bag.indexOf(gem);
		while (grid.cursor < target) {
			press(RIGHT);
		}
		while (grid.cursor > target) {
			press(LEFT);
		}
		screen();
		press(FIRE);
		choose(choice);
	}

	@Test
	public void theGridTakesTheKeysAndThePanelFollows() {
		PageMenu grid = openBag();
		PageMenu bag = PageMenu.current();
		assertEquals(0, grid.cursor);
		assertTrue(panel(bag, 0).startsWith("Bình HP"));
		press(RIGHT);
		assertEquals(1, grid.cursor);
		assertTrue(panel(bag, 0).startsWith("Bình MP"));
		// Stepping to bag.size() lands on the first empty cell past the last item.
		while (grid.cursor < GameUtil.bag.size()) {
			press(RIGHT);
		}
		assertFalse("an empty cell shows no panel", element(bag, 0).visible);
		assertEquals("the pointer stays on the grid", 0, bag.selectedIndex);
		back();
		// Two menus remain: the first menu and the main scene.
		assertEquals("back closes the bag", 2, PageMenu.instances.size());
	}

	@Test
	public void usingAPotionHealsAndTakesOneFromItsStack() {
		PageMenu grid = openBag();
		Gem potion = find(0);
		int stack = potion.stack;
		int used = GameUtil.getStat(0);
		GameUtil.player.hp = 10;
		act(grid, potion, 0);
		// From 10 HP the potion leaves 70, and one use is counted in stat 0.
		assertEquals(70, GameUtil.player.hp);
		assertEquals(stack - 1, potion.stack);
		assertEquals(used + 1, GameUtil.getStat(0));
	}

	@Test
	public void equippingSwapsGearAndKeepsTheStatsBalanced() {
		PageMenu grid = openBag();
		Scene player = GameUtil.player;
		int attack = player.attack;
		// The two new swords are appended, so they are the bag's last two entries.
		Gem.createGems(2, 2, "4-7", "");
		Gem first = (Gem) GameUtil.bag.elementAt(GameUtil.bag.size() - 2);
		Gem second = (Gem) GameUtil.bag.lastElement();
		act(grid, first, 0);
		ItemRegistry worn = ItemRegistry.get(ItemRegistry.current);
		assertSame(first, worn.equipment[0]);
		assertFalse(GameUtil.bag.contains(first));
		// Equipping swaps the player's weapon image slot 1 and loads its image.
		assertEquals("the weapon image is swapped", "arm1.png", player.imageNames[1]);
		assertNotNull(player.images[1]);
		assertTrue(player.attack >= attack + 7);
		int attackFirst = player.attack;
		int maxHpFirst = player.maxHp;

		// Equipping the second sword puts the first back in the bag. Re-equipping the first must
		// then give the same attack and max HP, which shows that removal takes back exactly what
		// wearing added.
		act(grid, second, 0);
		assertSame(second, worn.equipment[0]);
		assertTrue("the old piece goes back to the bag", GameUtil.bag.contains(first));
		act(grid, first, 0);
		assertEquals(attackFirst, player.attack);
		assertEquals(maxHpFirst, player.maxHp);

		// Item 8 needs a level the player does not have here, so the bag and attack must stay as
		// they were.
		Gem.createGems(8, 1, "", "");
		Gem fireSword = (Gem) GameUtil.bag.lastElement();
		act(grid, fireSword, 0);
		assertEquals("refused below its level, as a quick slot is", "Cấp bậc chưa đủ", lastNotice());
		assertTrue(GameUtil.bag.contains(fireSword));
		assertEquals(attackFirst, player.attack);
	}

	@Test
	public void combiningTurnsPiecesIntoTheirResult() {
		PageMenu grid = openBag();
		int swords = 0;
		for (int i = 0; i < GameUtil.bag.size(); i++) {
			swords += ((Gem) GameUtil.bag.elementAt(i)).itemId == 2 ? 1 : 0;
		}
		// Combining needs three pieces of item 7 and yields item 2.
		act(grid, find(7), 1);
		assertNull("the three pieces are used", find(7));
		assertEquals(2, ((Gem) GameUtil.bag.lastElement()).itemId);
		assertEquals("Hợp thành thành công:Kiếm sắt", lastNotice());

		// Two pieces are one short, so nothing is used and the stack stays at 2.
		Gem.createGems(7, 2, "", "");
		act(grid, find(7), 1);
		assertEquals("Thiếu 1 tư liệu để Hợp thành", lastNotice());
		assertEquals(2, find(7).stack);
		act(grid, find(0), 1);
		assertEquals("Không thể hợp thành", lastNotice());
	}

	@Test
	public void socketingAndUpgradingUseTheirStones() {
		PageMenu grid = openBag();
		// A coat with one open socket: socketing it uses one stone of item 5, and a second try
		// finds no open socket.
		Gem.createGems(3, 1, "", "0");
		Gem coat = (Gem) GameUtil.bag.lastElement();
		int stones = find(5).stack;
		act(grid, coat, 2);
		assertEquals(5, coat.sockets[0]);
		assertEquals(stones - 1, find(5) == null ? 0 : find(5).stack);
		act(grid, coat, 2);
		assertEquals("Không còn lỗ khảm", lastNotice());

		int effects = coat.effectTypes == null ? 0 : coat.effectTypes.length;
		// Upgrading adds one effect and uses the single item-6 stone, so a second upgrade lacks a
		// stone.
		act(grid, coat, 3);
		assertEquals(1, coat.upgrades);
		assertEquals(effects + 1, coat.effectTypes.length);
		assertNull("the only upgrade stone is used", find(6));
		act(grid, coat, 3);
		assertEquals("Cần trang bị và đá", lastNotice());
	}

	@Test
	public void anItemGoesOnAQuickSlot() {
		PageMenu grid = openBag();
		Gem potion = find(1);
		act(grid, potion, 4);
		// The uid records the quick slot index, 0 to 5, and that slot's card is the same gem.
		assertTrue(potion.uid >= 0 && potion.uid < 6);
		assertSame(potion, field(Slot.slots[potion.uid], "card"));
	}

	@Test
	public void theGridDrawsAfterThePointerIsCleared() {
		openBag();
		PageMenu bag = PageMenu.current();
		int[] frames = PageMenu.keyCodes;
		int selected = bag.selectedIndex;
		// With no pointer selected, pushing a menu and going back clears keyCodes. screen()
		// rethrows any RuntimeException raised while painting, so this fails if the grid can't be
		// drawn in that state. The finally block restores both values for the other tests.
		bag.selectedIndex = -1;
		PageMenu.add(new PageMenu(0, 0, null, new String[] { "x" }, 0));
		back();
		try {
			assertNull(PageMenu.keyCodes);
			screen();
		} finally {
			PageMenu.keyCodes = frames;
			bag.selectedIndex = selected;
		}
	}
}
