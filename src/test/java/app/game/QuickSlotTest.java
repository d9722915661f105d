/*
 * Covers skills and items placed in quick slots and used with number keys. The tests check MP,
 * rage, cooldowns, HP, stack counts and worn gear, along with the notice shown on each refusal.
 * Key 0 turns the slot page, and key 2 moves the pointer instead of casting.
 */
package app.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The skills scene, quick slots of skills and items, casts and their refusals. */
public class QuickSlotTest extends GameTestBase {

	/**
	 * Sets MP and rage and zeroes castTimer and every cooldownLeft entry on the event thread. Each
	 * cast then starts from a known state and is refused only for the reason a test sets up.
	 */
	private static void ready(final int mp, final int rage) {
		onEventThread(new Runnable() {
			public void run() {
				GameUtil.player.mp = mp;
				GameUtil.rage = rage;
				GameUtil.player.castTimer = 0;
				for (int i = 0; i < ItemInfo.cooldownLeft.length; i++) {
					ItemInfo.cooldownLeft[i] = 0;
				}
			}
		});
	}

	@Test
	public void theSkillsSceneShowsNamesCostsAndDetails() {
		mainScene();
		PageMenu skills = openEntry(37);
		assertEquals("Kiếm khí", panel(skills, 0));
		press(DOWN);
		screen();
		assertEquals(1, PageMenu.currentItemId);
		assertEquals("a price the player lacks is shown", "Hỏa cầu100Cấp sử dụng", panel(skills, 0).replace("|", ""));
		press(FIRE);
		choose(0);
		assertEquals("Hỏa cầu", field(Dialog.current, "title"));
		mainScene();
	}

	@Test
	public void aSkillOnASlotCastsByItsNumberKey() {
		mainScene();
		Slot.clearAll();
		openEntry(37);
		press(FIRE);
		choose(1);
		assertEquals(0, ItemInfo.slotOf[0]);
		mainScene();
		// From 100 MP the cast leaves 82, a cost of 18 after the level's saving. It also sets a
		// cooldown total of 28 and adds one to Achievements.levelCount.
		ready(100, 0);
		int casts = Achievements.levelCount;
		key('1');
		assertEquals("MP cost less the level's saving", 100 - 18, GameUtil.player.mp);
		assertEquals(28, ItemInfo.cooldownTotal[0]);
		assertEquals(casts + 1, Achievements.levelCount);
		assertFalse("the cast plays its effect", ((java.util.Vector) field(GameUtil.class, "effects")).isEmpty());
		// A second press during the cooldown leaves MP at 82, and the player's actionState reads
		// 4.
		key('1');
		assertEquals("refused while cooling down", 100 - 18, GameUtil.player.mp);
		assertEquals(4, GameUtil.player.actionState);
	}

	@Test
	public void castsAreRefusedWithoutMpOrRage() {
		PageMenu main = mainScene();
		Slot.placeUnit(1, new ItemInfo(2));
		Slot.placeUnit(2, new ItemInfo(3));
		ready(100, 0);
		int pointer = main.selectedIndex;
		key('2');
		assertEquals("2 moves the pointer and casts nothing", 100, GameUtil.player.mp);
		assertNotEquals(pointer, main.selectedIndex);
		pointer = main.selectedIndex;
		// With 30 MP the skill on key 3 is refused. Key 7 is refused for lack of rage and leaves
		// MP as it was. With 60 rage, key 7 takes 50 rage and all 30 MP.
		ready(30, 0);
		key('3');
		assertEquals(30, GameUtil.player.mp);
		assertEquals("the hint follows the refusal", "MP không đủ: hãy dùng Bình MP trong túi đồ.", lastNotice());
		key('7');
		assertEquals("Tức giận chưa đủ!", lastNotice());
		assertEquals(30, GameUtil.player.mp);
		ready(30, 60);
		key('7');
		assertEquals(10, GameUtil.rage);
		assertEquals(0, GameUtil.player.mp);
		assertEquals("slot keys move no pointer", pointer, main.selectedIndex);
	}

	@Test
	public void cooldownsCountDownAndDrawTheirArc() throws Exception {
		mainScene();
		Slot.placeUnit(0, new ItemInfo(0));
		ready(100, 0);
		// At pixel 15,142 inside slot 0 the screen is black while no cooldown runs. With 20 of 28
		// steps left, the arc is drawn there in 0x585858.
		assertEquals(0, rgb(screen(), 15, 142));
		onEventThread(new Runnable() {
			public void run() {
				ItemInfo.cooldownLeft[0] = 20;
				ItemInfo.cooldownTotal[0] = 28;
			}
		});
		assertEquals("the arc of the time left", 0x585858, rgb(screen(), 15, 142));
		waitFor("the cooldown counts down", new Check() {
			public boolean done() {
				return ItemInfo.cooldownLeft[0] < 20;
			}
		});
	}

	@Test
	public void itemCardsAreUsedAndLevelChecked() {
		mainScene();
		Gem potion = find(0);
		int stack = potion.stack;
		Slot.placeCard(3, potion);
		GameUtil.player.hp = 100;
		key('9');
		// The potion on slot 3 raises HP by 60, from 100 to 160, and takes one from its stack.
		assertEquals(160, GameUtil.player.hp);
		assertEquals(stack - 1, potion.stack);

		Gem pearl = new Gem(4, 0);
		Gem.addToBag(pearl);
		Slot.placeCard(5, pearl);
		key('#');
		assertEquals("Cấp bậc chưa đủ", lastNotice());
		assertNull(ItemRegistry.get(0).equipment[2]);
		// The pearl needs level 2. At level 1 key # is refused, and at level 2 the pearl is worn
		// in equipment slot 2. The level is set back to 1 afterwards.
		GameUtil.player.level = 2;
		key('#');
		assertSame("at its level the card is worn", pearl, ItemRegistry.get(0).equipment[2]);
		GameUtil.player.level = 1;
	}

	@Test
	public void key0TurnsTheQuickSlotPage() {
		PageMenu main = mainScene();
		Slot.placeCard(6, find(0));
		// Key 0 moves the slot page offset from 0 to 1 and sets flag S0 to 1 and S1 to 0. On that
		// page key 1 uses slot 6, and a second press of 0 turns the page back.
		key('0');
		assertEquals(1, Slot.offset);
		assertEquals(1, GameUtil.getFlag("S0"));
		assertEquals(0, GameUtil.getFlag("S1"));
		Image image = screen();
		assertEquals("slot 6 shows where slot 0 was", 0x465A6E, rgb(image, 31, 149));
		GameUtil.player.hp = 100;
		key('1');
		assertEquals(160, GameUtil.player.hp);
		key('0');
		assertEquals(0, Slot.offset);
		assertSame(main, PageMenu.current());
	}
}
