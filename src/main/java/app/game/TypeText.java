/*
 * Typewriter text: each draw call reveals one more character, and finish shows all of them at
 * once.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class TypeText {
	private int shown;
	private String text;
	private char[] chars;
	boolean done;
	private int[] colors;

	public TypeText() {
	}

	public TypeText(String text, int[] colors) {
		this.text = text;
		this.chars = this.text.toCharArray();
		this.colors = colors;
	}

	public final void draw(Graphics g, int x, int y) {
		int offset = x;

		// Draws before incrementing, so the first call draws nothing; for "ab", done is set on
		// call two while only 'a' has been drawn.
		for (int i = 0; i < shown; i++) {
			g.setColor(colors[i]);
			GameUtil.drawChar(g, chars[i], offset, y, 0);
			offset += GameUtil.charWidth(chars[i]);
		}

		shown++;
		if (shown >= chars.length) {
			shown = chars.length;
			done = true;
		}
	}

	public final void finish() {
		shown = chars.length;
		done = true;
	}
}
