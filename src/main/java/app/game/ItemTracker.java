package app.game;

/**
 * Counts how many of each consumable item the player has used.
 */
public final class ItemTracker {
	private int[] counts;

	ItemTracker(int itemCount) {
		counts = new int[itemCount];
	}

	/**
	 * Ids outside the table are ignored rather than thrown on.
	 */
	public final void track(int itemId) {
		if (!ListUtil.isOutOfRange(itemId, counts)) {
			counts[itemId]++;
		}
	}

	/**
	 * Unknown ids count as 0.
	 */
	final int count(int itemId) {
		return ListUtil.isOutOfRange(itemId, counts) ? 0 : counts[itemId];
	}
}
