package app.game;

/**
 * Names of the elements (fire, ice, ...) that gear bonuses name.
 */
public final class ElementTable {
	/**
	 * Set once in the GameUtil constructor from /element.txt.
	 */
	static DataTable table;
}
