/*
 * Tracks achievement unlocks and rewards from a data table, one row per achievement. init must run
 * first: it loads the table and creates one entry per row, and the other methods read both.
 * checkUnlocks moves entries from state 0 to 1 when the player's live values or the static
 * counters reach each row's threshold. claimReward moves a reached entry to state 2 and adds the
 * row's rewards. buildRewardText formats those same reward columns for the description and the
 * reward dialog.
 */
package app.game;

import java.util.Vector;

/*	成就：检测各项统计是否达到条件，并发放对应奖励。
	数据由 DataTable 读取，每一行是一个成就。
 */

public final class Achievements {
	private static DataTable table;

/*	每个成就有0-7八种类型，不同的类型比较不同的统计，比如钱数、杀怪数、BOSS数
	之类的，具体的看下面。*/

	byte state = 0;	//0未达成，1达成了但未领赏，2已领
	/**
	 * Read from column 1 of the row; it decides which table column holds the threshold and which
	 * value is compared against it in checkUnlocks.
	 */
	private byte type;

	/**
	 * Holds the entries in table row order, so an entry's index is also its row number;
	 * checkUnlocks, claimReward and getStatusList all rely on this.
	 */
	static Vector entries = new Vector();

	static int killCount = 0;	//记录总共杀的怪、boss，和总共拿的装备个数。
	static int bossKillCount = 0;
	static int itemCount = 0;
    static int levelCount = 0;
    static int coinTotal = 0;
    static int skillPoints = 0;
    static int extraCounter = 0;

	/**
	 * Reads the type from the shared table, so it is only valid after init has set the table.
	 */
	private Achievements(int idx) {
		this.type = (byte) table.getInt(idx, 1);	//读到哪种类型了。
	}

	/**
	 * Tests only entries still in state 0, so an unlock is announced once; entries in state 1 or 2
	 * are skipped. Each threshold is compared with >=. For example, a type 1 row with 500 in
	 * column 4 stays at 0 while money is 499 and unlocks once money reaches 500.
	 */
	public static void checkUnlocks()	//检测是否达成
	{
		for (int i = 0; i < entries.size(); i++) {
			Achievements entry = (Achievements) entries.elementAt(i);

			switch(entry.state) {
			case 0:
				boolean reached = false;
				switch (entry.type) {
				case 0:	//位于指定地图且等级达到要求时
					int mapid = table.getInt(i, 2);
					int level = table.getInt(i, 3);
					if (WorldState.currentId == mapid && GameUtil.player.level >= level) {
						reached = true;
					}
					break;

				case 1:	//金钱达到某数额时
					int targetMoney = table.getInt(i, 4);
					if (GameUtil.money >= targetMoney) {
						reached = true;
					}
					break;

				case 2:	//按子类型比较统计数
					int code = table.getInt(i, 5);
					// Column 6 picks which counter is compared against column 5; a subtype other
					// than 0 to 2 never unlocks.
					switch (table.getInt(i, 6)) {

					case 0:	//拿到code多装备
						if (itemCount >= code) {
							reached = true;
						}
						break;

					case 1:	//杀code多怪
						if (killCount >= code) {
							reached = true;
						}
						break;

					case 2:	//杀code多boss
						if (bossKillCount >= code) {
							reached = true;
						}
						break;
					}
					break;

				case 3:
					int amount = table.getInt(i, 7);
					if (GameUtil.getStat(0) >= amount) {
						reached = true;
					}
					break;

				case 4:
					int count = table.getInt(i, 9);
					if (levelCount >= count) {
						reached = true;
					}
					break;

				case 5:
					int coinAmount = table.getInt(i, 10);
					if (coinTotal >= coinAmount) {
						reached = true;
					}
					break;

				case 6:
					int pointReq = table.getInt(i, 11);
					if (skillPoints >= pointReq) {
						reached = true;
					}
					break;

				case 7:
					int expReq = table.getInt(i, 12);
					if (GameUtil.experience >= expReq) {
						reached = true;
					}
					break;
				}//switch end
				if (reached) {
					entry.state = 1;
					// Names are read with getString(column 0, row i), while thresholds use
					// getInt(row, column).
					String achName = table.getString(0, i);
					Banner.show("Đat thành tựu:{1 " + achName + "}");
				}
			}//case 0 end
		}
	}

	/**
	 * Appends to entries without clearing it first.
	 */
	public static void init(String fileName) {
		table = new DataTable(fileName);

		for (int i = 0; i < table.rowCount; i++) {
			Achievements entry = new Achievements(i);
			entries.addElement(entry);
		}
	}

	public static String getName(int id) {
		return table.getString(0, id);
	}

	public static String getDescription(int id) {
		String desc = table.getString(1, id);
		StringBuffer descBuffer = new StringBuffer();
		descBuffer.append(desc);
		descBuffer.append("|");
		descBuffer.append(buildRewardText(id));
		return descBuffer.toString();
	}

	/**
	 * Clears every entry's state and all counters, but keeps the loaded table and entries.
	 */
	public static void reset() {
		for (int i = 0; i < entries.size(); i++) {
			((Achievements) entries.elementAt(i)).state = 0;
		}

		killCount = 0;
		bossKillCount = 0;
		itemCount = 0;
        levelCount = 0;
        coinTotal = 0;
        skillPoints = 0;  // Reset skill points
        extraCounter = 0;
	}

	/**
	 * Returns -1 with a message if the entry is unreached or already claimed. An id with no
	 * matching entry leaves state at 0, so it also returns -1. Otherwise the state is set to 2
	 * before any reward is added, so a second call is refused.
	 */
	public static int claimReward(int id) {
		byte state = 0;

		for (int i = 0; i < entries.size(); i++) {
			Achievements entry = (Achievements) entries.elementAt(i);
			if (i == id) {
				state = entry.state;
				break;
			}
		}

		switch(state) {
			case 0:
				GameUtil.showMessage("Chưa đạt thành tựu này!");
				return -1;

			case 1:
				((Achievements) entries.elementAt(id)).state = 2;
				break;

			case 2:
				GameUtil.showMessage(" đã nhận!");
				return -1;

			default:
				break;
		}

		int coins = table.getInt(id, 14);
		int exp = table.getInt(id, 15);
		int skillPts = table.getInt(id, 16);
		int achPts = table.getInt(id, 17);

		// Each reward from columns 14 to 17 is added only when it is positive, so a zero or
		// negative cell grants nothing.
		if (coins > 0) {
			GameUtil.money += coins;
			Notice.show("Đat kim tiền " + coins, 0xFFFF00);
		}

		if (exp > 0) {
			GameUtil.experience += exp;
			Notice.show("Đạt kinh nghiệm " + exp, 0xFFF000);
		}

		if (skillPts > 0) {
            ItemInfo.skillPoints += skillPts;
            Notice.show("Đạt kỹ năng điểm " + skillPts, 0xFFF);
        }


		if (achPts > 0) {
			GameUtil.achievementPoints += achPts;
			Notice.show("Đạt thành tựu điểm " + achPts, 0xFFF);
		}

		Dialog.show(new Dialog(" đạt phần thưởng thưởng!", buildRewardText(id), 160));
		return 0;
	}

	/**
	 * Pairs label 16 to 19 with reward columns 14 to 17 and ends each part with "|". For example,
	 * coins 100 and all other rewards 0 gives label 16 followed by "100|".
	 */
	private static String buildRewardText(int id) {
		StringBuffer sb = new StringBuffer();
		int coins = table.getInt(id, 14);
		int exp = table.getInt(id, 15);
		int skillPts = table.getInt(id, 16);
		int achPts = table.getInt(id, 17);

		if (coins > 0) {
			sb.append(table.getLabel(16));
			sb.append(coins);
			sb.append("|");
		}
		if (exp > 0) {
			sb.append(table.getLabel(17));
			sb.append(exp);
			sb.append("|");
		}
		if (skillPts > 0) {
            sb.append(table.getLabel(18));
            sb.append(skillPts);
            sb.append("|");
        }
		if (achPts > 0) {
			sb.append(table.getLabel(19));
			sb.append(achPts);
			sb.append("|");
		}

		return sb.toString();
	}

	/**
	 * Each line is the name plus a suffix for state 0, 1 or 2; any other state leaves only the
	 * name.
	 */
	public static String[] getStatusList() {
		String[] list = new String[entries.size()];

		for (int i = 0; i < entries.size(); i++) {
			Achievements entry = (Achievements) entries.elementAt(i);
			list[i] = table.getString(0, i);
			switch (entry.state) {
				case 0:
					list[i] += " (chưa h.thành)";
					break;
				case 1:
					list[i] += " (đã h.thành)";
					break;
				case 2:
					list[i] += " đã nhận";
					break;
			}
		}

		return list;
	}
}
