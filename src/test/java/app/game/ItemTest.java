/*
 * Checks how gems are built and shown. The starting bag comes from its item strings, and fresh
 * gear rolls effects and sockets within the bounds of its tier row in the drop table. Hunting adds
 * loot until the bag is full. describe lists stats, level and class rules, sockets, recipes and
 * charges. The hunting test changes the shared bag and puts the starting inventory back
 * afterwards.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The starting inventory, new gear's rolls, loot, and what describe shows. */
public class ItemTest extends GameTestBase {

	@Test
	public void theStartingInventoryIsMadeFromItsStrings() {
		// Five potions share one bag entry with stack 5.
		assertEquals("five potions stack in one entry", 5, find(0).stack);
		Gem sword = find(2);
		// The last two effects come from the sword's string: type 4 worth 5, then type 0 worth 20.
		int n = sword.effectTypes.length;
		assertEquals(4, sword.effectTypes[n - 2]);
		assertEquals(5, sword.effectValues[n - 2]);
		assertEquals(0, sword.effectTypes[n - 1]);
		assertEquals(20, sword.effectValues[n - 1]);
		// Stone 5 fills one socket and the other is empty; two sockets give tier 2.
		assertArrayEquals(new short[] { 5, 0 }, sword.sockets);
		assertEquals("the socket count sets the tier", 2, sword.tier);
	}

	@Test
	public void newGearRollsWithinItsTier() {
		boolean[] seen = new boolean[Gem.dropTable.rowCount];
		for (int i = 0; i < 300; i++) {
			Gem gem = new Gem(2);
			seen[gem.tier] = true;
			// Column 2 is the tier's fewest effects, while columns 3 and 4 are exclusive upper
			// bounds for effects and sockets. Math.max keeps the check valid where a bound does
			// not exceed the minimum.
			int min = Gem.dropTable.getInt(gem.tier, 2);
			assertTrue(gem.effectTypes.length >= min);
			assertTrue(gem.effectTypes.length <= Math.max(min, Gem.dropTable.getInt(gem.tier, 3) - 1));
			assertTrue(gem.socketCount <= Math.max(0, Gem.dropTable.getInt(gem.tier, 4) - 1));
			for (int k = 0; k < gem.effectTypes.length; k++) {
				int type = gem.effectTypes[k];
				// An effect's value is capped at (column 1 - 1) / column 2 of its effect row.
				assertTrue(gem.effectValues[k] <= (Gem.effectTable.getInt(type, 1) - 1) / Gem.effectTable.getInt(type, 2));
			}
		}
		assertTrue("several tiers come up", seen[0] && seen[1]);
		assertNull("a potion rolls nothing", new Gem(0).effectTypes);
	}

	@Test
	public void huntingRollsLootUntilTheBagIsFull() {
		// Keeps the entries and their stack counts, since loot may add to existing stacks.
		Object[] bag = GameUtil.bag.toArray();
		int[] stacks = new int[bag.length];
		for (int i = 0; i < bag.length; i++) {
			stacks[i] = ((Gem) bag[i]).stack;
		}
		mainScene();
		int kills = Achievements.killCount;
		int items = count();
		// Entry 41 hunts once: one kill and one more item, reported with a notice.
		openEntry(41);
		assertEquals(kills + 1, Achievements.killCount);
		assertEquals(items + 1, count());
		assertTrue(lastNotice().startsWith("Nhận được "));

		while (!Gem.isBagFull()) {
			Gem.addToBag(new Gem(3, 0));
		}
		items = count();
		// FIRE repeats the hunt on the same entry, and with the bag full it is refused and adds
		// nothing.
		press(FIRE);
		assertEquals("Túi đồ đã đầy", lastNotice());
		assertEquals(items, count());

		// the starting inventory comes back for the other tests
		GameUtil.bag.removeAllElements();
		for (int i = 0; i < bag.length; i++) {
			((Gem) bag[i]).stack = stacks[i];
			GameUtil.bag.addElement(bag[i]);
		}
	}

	/**
	 * Sums stacks rather than entries, so loot that merges into an existing stack still counts.
	 */
	private static int count() {
		int n = 0;
		for (int i = 0; i < GameUtil.bag.size(); i++) {
			n += ((Gem) GameUtil.bag.elementAt(i)).stack;
		}
		return n;
	}

	@Test
	public void describeShowsEveryStatSocketCraftAndChargeLine() {
		// Item 8 shows its level rule, attack, fire stat and fire chance, but no class rule for
		// class 0.
		String fire = new Gem(8, 0).describe(0);
		assertTrue(fire.contains("{4  3 cấp mới dùng được}|"));
		assertTrue(fire.contains("{0Công +12}|"));
		assertTrue(fire.contains("{0Hỏa +5}|"));
		assertTrue(fire.contains("Tỷ lệ {010%} thuộc tính {0Hỏa}|"));
		assertFalse("its own class may wear it", fire.contains("dùng riêng"));
		// Under class 1 the same item shows its class restriction; class 0 is restored for the
		// later tests.
		ItemRegistry.current = 1;
		assertTrue(new Gem(8, 0).describe(0).contains("{4  Kiếm khách dùng riêng}|"));
		ItemRegistry.current = 0;

		assertTrue(find(2).describe(0).contains("Khảm đá:{0Hồng ngọc}|Khảm đá:{0Không}|"));
		assertTrue(new Gem(7, 0).describe(0).contains("{03} cái hợp thành {2Kiếm sắt}|"));
		assertTrue(new Gem(4, 0).describe(0).contains("Số lần: {030}|"));
		// The showNumeric mode scales charges, so 30 is shown as 3.
		assertTrue("shown charges are scaled", new Gem(4, 0).describe(Gem.showNumeric).contains("Số lần: {03}|"));
	}
}
