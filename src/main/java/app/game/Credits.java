/*
 * Collects candidate texts. wrap picks one at random and wraps it to the screen width minus 30,
 * and draw centers each stored line horizontally, stacking downward from mid-screen by
 * fontCharWidth per line.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Credits {
	private static String[] lines;
	private static Vector texts = new Vector();

	public static void addText(String text) {
		texts.addElement(text);
	}

	public static void wrap() {
		int index = GameUtil.randomInt(0, texts.size());
		lines = GameUtil.wrapText((String) texts.elementAt(index),
				GameCanvas.screenWidth - 30);
	}

	public static void draw(Graphics g) {
		g.setColor(0xFFFFFF);
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				GameUtil.drawText(
						g,
						lines[i],
						(GameCanvas.screenWidth - GameUtil.textWidth(lines[i])) / 2,
						GameCanvas.screenHeight / 2 + GameCanvas.fontCharWidth
								* i, 0);
			}
		}
	}
}
