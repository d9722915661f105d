package app.game;

/**
 * A rectangle of a sprite sheet or a scene; a part of a sheet also names its image.
 */
public final class Bounds {
	short x;
	short y;
	short width;
	short height;
	byte imageIndex;

	public Bounds() {
	}

	/**
	 * Each value is cast to short, so anything outside -32768..32767 wraps.
	 */
	public Bounds(int x, int y, int width, int height) {
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}
}
