/*
 * Drives the running game through keys and shared statics. An entry's state goes from 0 to 1
 * (unlocked) to 2 (claimed), and a claim pays experience and achievement points. The state one
 * test leaves behind carries into the next, since all of them share one game.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** Achievements unlock as the stats change and are claimed once; experience raises the level. */
public class AchievementTest extends GameTestBase {

	/**
	 * Reads the state of entry id directly from the shared list, skipping the screens.
	 */
	private static int state(int id) {
		return ((Achievements) Achievements.entries.elementAt(id)).state;
	}

	@Test
	public void anAchievementUnlocksAndIsClaimedFromTheList() throws Exception {
		// Unlocking happens on the game's own steps, not on this write, so the test waits for it.
		GameUtil.money = 300;
		waitFor("money of 300 unlocks Tiểu phú", new Check() {
			public boolean done() {
				return state(1) == 1;
			}
		});
		assertFalse("a banner tells of it", Banner.queue.isEmpty());
		mainScene();
		PageMenu list = openEntry(39);
		press(FIRE);
		press(DOWN);
		// Opening the entry and moving down puts the first achievement's text on the list's panel.
		assertTrue(panel(list, 0).startsWith("Có 300 kim tiền."));
		int exp = GameUtil.experience;
		int points = GameUtil.achievementPoints;
		press(FIRE);
		choose(1);
		// Claiming through the menu moves the entry to state 2 and pays 50 experience and 5
		// points.
		assertEquals(2, state(1));
		assertEquals(exp + 50, GameUtil.experience);
		assertEquals(points + 5, GameUtil.achievementPoints);
		assertNotNull(Dialog.current);
		assertTrue(Achievements.getStatusList()[1].endsWith(" đã nhận"));
	}

	@Test
	public void claimsAreRefusedUnlessReachedAndOnlyOnce() {
		int exp = GameUtil.experience;
		assertEquals(-1, Achievements.claimReward(3));
		assertEquals("Chưa đạt thành tựu này!", lastNotice());
		assertEquals("an id never reached", -1, Achievements.claimReward(99));
		((Achievements) Achievements.entries.elementAt(4)).state = 1;
		assertEquals(0, Achievements.claimReward(4));
		assertEquals(exp + 80, GameUtil.experience);
		// A second claim is refused and pays nothing, so experience stays at exp + 80.
		assertEquals(-1, Achievements.claimReward(4));
		assertEquals(" đã nhận!", lastNotice());
		assertEquals(exp + 80, GameUtil.experience);
		assertEquals("Có 300 kim tiền.|Kinh nghiệm: 50|Điểm thành tựu: 5|", Achievements.getDescription(1));
	}

	@Test
	public void experienceRaisesTheLevel() throws Exception {
		// Ten points past the level-2 threshold should take the player to level 3 on a later step.
		GameUtil.experience = ExpTable.expForLevel(2) + 10;
		waitFor("level 3", new Check() {
			public boolean done() {
				return GameUtil.player.level == 3;
			}
		});
		assertEquals(900000000, ExpTable.expForLevel(99));
	}
}
