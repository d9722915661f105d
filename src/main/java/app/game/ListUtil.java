/*
 * Bounds checks made before indexing a list: each overload answers true for a null list, a
 * negative index, or an index at or past the end.
 */
package app.game;

import java.util.Vector;

public final class ListUtil {

	public static boolean isOutOfRange(int index, int[] list) {
		return list == null || index < 0 || index >= list.length;
	}

	public static boolean isOutOfRange(int index, Object[] list) {
		return list == null || index < 0 || index >= list.length;
	}

	/**
	 * Hands off to isInvalid, so both Vector checks always agree.
	 */
	public static boolean isOutOfRange(int index, Vector list) {
		return isInvalid(index, list);
	}

	public static boolean isInvalid(int index, Vector list) {
		return list == null || index < 0 || index >= list.size();
	}
}
