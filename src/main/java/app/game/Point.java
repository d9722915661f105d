/*
 * A mutable pair of integer coordinates; the empty constructor leaves both at zero.
 */
package app.game;

public final class Point {
	int x;
	int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
