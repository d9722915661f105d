/*
 * Looks up experience per level; levels beyond the table get 900000000.
 */
package app.game;

public final class ExpTable {
	static DataTable table;

	public static int expForLevel(int level) {
		if (level >= table.rowCount) {
			return 900000000;
		}
		return table.getInt(level, 1);
	}
}
