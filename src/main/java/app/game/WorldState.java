package app.game;

/**
 * A map of the world and the goods sold there; string table 1 lists a map's item ids joined by '+'.
 */
public final class WorldState {
	static int currentId;
	static DataTable table;
	private static WorldState[] maps;
	Gem[] gems;

	private WorldState(int id) {
		// Each id becomes a Gem with argument 0, in the order listed.
		String[] ids = GameUtil.split(table.getString(1, id), '+');
		gems = new Gem[ids.length];
		for (int i = 0; i < ids.length; i++) {
			gems[i] = new Gem(GameUtil.parseInt(ids[i]), 0);
		}
	}

	/**
	 * The array is sized from table on the first call; id must be below that row count. Each map
	 * is built once and kept.
	 */
	public static WorldState get(int id) {
		if (maps == null) {
			maps = new WorldState[table.rowCount];
		}
		if (maps[id] == null) {
			maps[id] = new WorldState(id);
		}
		return maps[id];
	}
}
