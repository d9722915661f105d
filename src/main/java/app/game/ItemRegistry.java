package app.game;

/**
 * The gear each class wears, one slot a kind (weapon, clothes, treasure).
 */
public final class ItemRegistry {
	/** the player's class */
	static int current;
	private static ItemRegistry[] registries;
	/**
	 * Index 0 holds the weapon; equipping puts the piece here.
	 */
	Gem[] equipment = new Gem[3];

	/**
	 * The array is sized from classTable on the first call; classId must be below that row count.
	 * Each class's registry is made once and kept.
	 */
	public static ItemRegistry get(int classId) {
		if (registries == null) {
			registries = new ItemRegistry[Scene.classTable.rowCount];
		}
		if (registries[classId] == null) {
			registries[classId] = new ItemRegistry();
		}
		return registries[classId];
	}
}
