package app.game;

/**
 * A skill of the skill table. Columns: 1 effect played when cast, 2 MP cost, 3 MP saved a level,
 * 4 cooldown, 5 cooldown saved a level, 6 rage cost, 7 price, 8 starting level, 11 icon; string
 * tables 0 names and 1 descriptions.
 */
public final class ItemInfo {
	/** the skill table */
	static ItemInfo instance;
	/**
	 * One level per skill row, seeded from column 8 on each load.
	 */
	static int[] levels;
	/** quick slot of each skill, -1 when on none */
	static int[] slotOf;
	static int[] cooldownLeft;
	static int[] cooldownTotal;
	static String[] names;
	static int skillPoints;

	private DataTable table;
	int id;
	int iconId;
	int actionId;
	int slotIndex;
	int mpCost;
	int mpCostPerLevel;
	int cooldown;
	int cooldownPerLevel;
	int rageCost;
	int cost;
	String skillName;

	private ItemInfo(DataTable table) {
		this.table = table;
	}

	/**
	 * load must have run first, and id must be a row below rowCount. Cost and cooldown are the
	 * table's base columns, with no level applied.
	 */
	public ItemInfo(int id) {
		this.id = id;
		iconId = instance.getValue(id, 11);
		actionId = instance.getValue(id, 1);
		mpCost = instance.getValue(id, 2);
		mpCostPerLevel = instance.getValue(id, 3);
		cooldown = instance.getValue(id, 4);
		cooldownPerLevel = instance.getValue(id, 5);
		rageCost = instance.getValue(id, 6);
		cost = instance.getValue(id, 7);
		skillName = names[id];
		slotIndex = slotOf[id];
	}

	/**
	 * Every static array is rebuilt, so levels and quick slots set earlier go back to the table's
	 * values.
	 */
	static void load(String file) {
		instance = new ItemInfo(new DataTable(file));
		int count = instance.table.rowCount;
		levels = new int[count];
		slotOf = new int[count];
		cooldownLeft = new int[count];
		cooldownTotal = new int[count];
		names = new String[count];
		for (int i = 0; i < count; i++) {
			levels[i] = instance.getValue(i, 8);
			// -1 so no skill starts on a quick slot.
			slotOf[i] = -1;
			names[i] = instance.table.getString(0, i);
		}
	}

	public final int getValue(int id, int col) {
		return table.getInt(id, col);
	}

	/**
	 * "{2…}" colours the name and '|' starts a new line, the same markup the panels split on.
	 */
	public static String describeSkill(int id) {
		ItemInfo skill = new ItemInfo(id);
		return "{2" + skill.skillName + "}|Cấp: " + levels[id] + "|MP: " + skill.mpCost + "|Hồi chiêu: "
				+ skill.cooldown + "|" + instance.table.getString(1, id);
	}
}
