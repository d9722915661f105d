/*
 * Exercises Quest through the quest scene and by direct calls: accepting, counting kills from
 * evaluate, claiming a reward once, and abandoning. In these tests a state of 0 means open, 1
 * accepted, 2 hunt done and 3 closed. claimReward returns 0 when it pays and -1 when it refuses.
 */
package app.game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Take a quest, hunt for it, claim or abandon it. */
public class QuestTest extends GameTestBase {

	@Test
	public void acceptHuntAndClaimThroughTheQuestScene() {
		mainScene();
		PageMenu quests = openEntry(38);
		press(FIRE);
		screen();
		assertEquals(1, Quest.activeQuests.size());
		assertEquals(1, Quest.getState(0));
		assertFalse("a banner tells of it", Banner.queue.isEmpty());
		press(DOWN);
		press(FIRE);
		screen();
		assertTrue(panel(quests, 0).endsWith("Tiến độ: 0/3 chưa h.thành"));

		// Only kills named kil0 count toward quest 0. Three of them reach its goal of 3 and move
		// the state from 1 to 2.
		GameUtil.evaluate("kil1", 0, null);
		assertEquals("another monster does not count", 0, Quest.getProgress(0));
		for (int i = 0; i < 3; i++) {
			GameUtil.evaluate("kil0", 0, null);
		}
		assertEquals(3, Quest.getProgress(0));
		assertEquals(2, Quest.getState(0));

		int money = GameUtil.money;
		int exp = GameUtil.experience;
		int points = ItemInfo.skillPoints;
		press(FIRE);
		choose(1);
		// The gains match rewardText(0): 100 money, 120 experience and one skill point.
		assertEquals(money + 100, GameUtil.money);
		assertEquals(exp + 120, GameUtil.experience);
		assertEquals(points + 1, ItemInfo.skillPoints);
		assertNotNull("the reward dialog", Dialog.current);
		Image image = screen();
		// Scans the four leftmost and four rightmost pixel columns over the full height for the
		// title colour 0xFFF000. The colour must not appear there if the title wraps inside the
		// dialog box.
		for (int y = 0; y < GameCanvas.screenHeight; y++) {
			for (int x = 0; x < 4; x++) {
				assertNotEquals("its title wraps inside the box", 0xFFF000, rgb(image, x, y));
				assertNotEquals(0xFFF000, rgb(image, GameCanvas.screenWidth - 1 - x, y));
			}
		}
		assertTrue("a claimed quest leaves the list", Quest.activeQuests.isEmpty());
		assertEquals(3, Quest.getState(0));
		assertTrue("the next quest is ready", Quest.getReadyFor(0) > 0);
	}

	@Test
	public void claimIsRefusedUntilTheHuntIsDone() {
		Quest.accept(1);
		int money = GameUtil.money;
		assertEquals(-1, Quest.claimReward(1));
		assertEquals("Nhiệm vụ chưa hoàn thành!", lastNotice());
		assertEquals(money, GameUtil.money);
		Quest.abandon(1);
	}

	@Test
	public void abandoningReopensOnlyRepeatableQuests() {
		// The active list is static and may still hold quests from earlier tests, so every entry
		// is abandoned first.
		while (!Quest.activeQuests.isEmpty()) {
			Quest.abandon(((int[]) Quest.activeQuests.elementAt(0))[0]);
		}
		mainScene();
		openEntry(38);
		Quest.accept(2);
		screen();
		press(DOWN);
		press(FIRE);
		press(FIRE);
		// Choice 2 in the quest menu abandons the quest. Quest 2 is repeatable and returns to
		// state 0, while quest 1 below goes to state 3.
		choose(2);
		assertTrue(Quest.activeQuests.isEmpty());
		assertEquals("a repeatable quest opens again", 0, Quest.getState(2));

		Quest.accept(1);
		Quest.abandon(1);
		assertEquals("others close", 3, Quest.getState(1));
		assertTrue(Quest.getReadyFor(0) != 1);
	}

	@Test
	public void theRewardTextListsEachReward() {
		assertEquals("Diệt sói|Kim tiền:100|Kinh nghiệm: 120|Đạt điểm kỹ năng: 1", Quest.rewardText(0));
		assertEquals("Săn hổ|Kim tiền:50|Kinh nghiệm: 60", Quest.rewardText(2));
	}

	@Test
	public void aQuestPaysOnceAndNeverOnceAbandoned() {
		Quest.accept(2);
		GameUtil.evaluate("kil2", 0, null);
		int money = GameUtil.money;
		assertEquals(0, Quest.claimReward(2));
		assertEquals("a claimed quest is closed", -1, Quest.claimReward(2));
		assertEquals(money + 50, GameUtil.money);
		Quest.abandon(2);

		Quest.accept(1);
		GameUtil.evaluate("kil1", 0, null);
		Quest.abandon(1);
		assertEquals(-1, Quest.claimReward(1));
		assertEquals(money + 50, GameUtil.money);
	}

	@Test
	public void aShorterListKeepsItsRowsInside() {
		// Six entries are shown three rows at a time and scrolled to the last one. When the list
		// shrinks to four entries, painting must pull the cursor back to index 3.
		PageMenu list = new PageMenu(10, 10, null, new String[] { "a", "b", "c", "d", "e", "f" }, 3);
		list.scrollTo(5);
		list.setItems(new String[] { "a", "b", "c", "d" });
		list.paint(Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());
		assertEquals("the cursor keeps its row, on the last entry", 3, list.cursor);
	}
}
