/*
 * Quest templates are rows of a static DataTable, which load must fill first. Each quest's state
 * and progress live in GameUtil flag storage under "M" plus its row index. The code uses state 1
 * for accepted, 2 for finished and 3 for closed, and claimReward pays only on 2. activeQuests
 * holds one-element arrays with the accepted row indices.
 */
package app.game;

import java.util.Vector;

public final class Quest {
	static DataTable data;
	int templateId;
	int type;
	private int targetCount;
	private int need;
	private int gold;
	private int exp;
	private int skillPoints;
	static Vector activeQuests = new Vector();
	String title;
	private String detail;

	public Quest(int template) {
		this.templateId = template;
		this.type = data.getInt(template, 1);
		this.targetCount = data.getInt(template, 2);
		this.need = data.getInt(template, 3);
		this.gold = data.getInt(template, 8);
		this.exp = data.getInt(template, 9);
		this.skillPoints = data.getInt(template, 10);
		this.title = data.getString(0, template);
		this.detail = data.getString(1, template);
	}

	public final String describe() {
		String text = "";
		// Column 2 is used as a row index into the scene string table to name the target.
		String targetName = Scene.stringTable.getString(0, this.targetCount);
		// In '{ ' the character after '{' is not a selector, so under ColoredText's rules the name
		// run takes palette[0] and the space stays visible.
		text = text + "Giết chết {0" + this.need + "}{ " + targetName + "}|";
		text = text + this.detail + "|";
		int progress = getProgress(this.templateId);
		text = text + "{2Tiến độ: " + progress + "/" + this.need + "}";
		// Only state 2 reads as completed; accepted and closed quests both show as unfinished.
		if (getState(this.templateId) == 2) {
			text = text + "{4 đã h.thành}";
		} else {
			text = text + "{4 chưa h.thành}";
		}
		return text;
	}

	public static void load(String filename) {
		data = new DataTable(filename);
		for (int i = 0; i < data.rowCount; i++) {
			GameUtil.initFlag("M" + i, 0);
		}
	}

	public static String[] activeTitles() {
		String[] titles = new String[activeQuests.size()];
		for (int i = 0; i < activeQuests.size(); i++) {
			int[] entry = (int[]) activeQuests.elementAt(i);
			titles[i] = data.getString(0, entry[0]);
		}
		return titles;
	}

	public static void accept(int template) {
		GameUtil.setFlag("M" + template, 1);
		int[] active = new int[] { template };
		// There is no duplicate check, so accepting twice adds two entries.
		activeQuests.addElement(active);
		Banner.show("Nhận nhiệm vụ mới!");
	}

	public static void abandon(int template) {
		for (int i = 0; i < activeQuests.size(); i++) {
			int[] entry = (int[]) activeQuests.elementAt(i);
			if (entry[0] == template) {
				// Templates whose column 6 is 2 return to state 0, where firstUnclaimed can pick
				// them again; all others are closed with 3.
				if (data.getInt(template, 6) == 2) {
					GameUtil.setFlag("M" + template, 0);
				} else {
					GameUtil.setFlag("M" + template, 3);
				}
				// The i-- re-checks the slot that shifted down after the removal, so every
				// matching entry goes.
				activeQuests.removeElementAt(i--);
			}
		}
	}

	public static String rewardText(int template) {
		Quest q = new Quest(template);
		String text = "";
		// The title appears only when gold is paid; with no rewards the result is empty.
		if (q.gold > 0) {
			text = text + q.title + "|Kim tiền:" + q.gold;
		}
		if (q.exp > 0) {
			text = text + "|Kinh nghiệm: " + q.exp;
		}
		if (q.skillPoints > 0) {
			text = text + "|Đạt điểm kỹ năng: " + q.skillPoints;
		}
		return text;
	}

	public static int claimReward(int template) {
		int state = getState(template);
		// Only a finished quest (state 2) can be claimed; claiming closes it (state 3), so it pays
		// once.
		if (state != 2) {
			GameUtil.showMessage("Nhiệm vụ chưa hoàn thành!");
			return -1;
		}
		setState(template, 3);
		Quest q = new Quest(template);
		if (q.gold > 0) {
			GameUtil.money += q.gold;
			Notice.show("Đat kim tiền " + q.gold, 0xffff00);
		}
		if (q.exp > 0) {
			GameUtil.experience += q.exp;
			Notice.show("Đạt kinh nghiệm " + q.exp, 0xfff000);
		}
		if (q.skillPoints > 0) {
			ItemInfo.skillPoints += q.skillPoints;
			Notice.show("Đạt kỹ năng điểm " + q.skillPoints, 0xfff);
		}
		// rewardText builds its own Quest, so the dialog shows the same table values that were
		// just paid.
		Dialog.show(new Dialog("Nhận được phần thưởng nhiệm vụ ", rewardText(template), 160));
		Achievements.skillPoints++;
		return 0;
	}

	public static int getState(int template) {
		return GameUtil.getFlag("M" + template);
	}

	public static int getProgress(int template) {
		return GameUtil.getValue("M" + template);
	}

	public static void setState(int template, int state) {
		GameUtil.setFlag("M" + template, state);
	}

	public static void setProgress(int template, int progress) {
		GameUtil.setValue("M" + template, progress);
	}

	/**
	 * Gives the first row of this type, in table order, that is not in state 3, or -1.
	 */
	public static int getReadyFor(int type) {
		int[] ids = idsOfType(type);
		return firstUnclaimed(ids);
	}

	public static int[] idsOfType(int type) {
		Vector matches = new Vector();
		for (int i = 0; i < data.rowCount; i++) {
			if (data.getInt(i, 1) == type) {
				matches.addElement(new int[] { i });
			}
		}

		int[] result = new int[matches.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((int[]) matches.elementAt(i))[0];
		}
		return result;
	}

	public static int firstUnclaimed(int[] list) {
		if (list == null) {
			return -1;
		}
		for (int i = 0; i < list.length; i++) {
			int id = list[i];
			if (getState(id) != 3) {
				return id;
			}
		}
		return -1;
	}
}
