package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Short coloured lines stacked at the top of the screen, each gone after a while.
 */
public final class Notice {
	private static Vector notices = new Vector();
	private String text;
	private int color;
	/**
	 * Number of update calls before the notice is dropped.
	 */
	private int remaining = 25;

	private Notice(String text, int color) {
		this.text = text;
		this.color = color;
	}

	public static void show(String text, int color) {
		notices.addElement(new Notice(text, color));
	}

	static void update() {
		// Walks backwards so a removal does not skip the next notice.
		for (int i = notices.size() - 1; i >= 0; i--) {
			if (--((Notice) notices.elementAt(i)).remaining <= 0) {
				notices.removeElementAt(i);
			}
		}
	}

	/** A notice wider than the screen wraps; the lines stack. */
	static void draw(Graphics g) {
		// The first line is drawn at y 20, and each later line one fontSpacing lower, across all
		// notices.
		int y = 20;
		for (int i = 0; i < notices.size(); i++) {
			Notice n = (Notice) notices.elementAt(i);
			// Wraps 8 px short of the screen width.
			String[] lines = GameUtil.wrapText(n.text, GameCanvas.screenWidth - 8);
			for (int k = 0; k < lines.length; k++, y += GameCanvas.fontSpacing) {
				int width = GameUtil.textWidth(lines[k]);
				// The backing box is 2 px wider than the text on each side and centred. On a 176
				// px screen, a 40 px line gets a box from x 66, 44 wide, with the text at 68.
				GameUtil.fillRect(g, (GameCanvas.screenWidth - width) / 2 - 2, y, width + 4, GameCanvas.fontSpacing);
				g.setColor(n.color);
				GameUtil.drawText(g, lines[k], (GameCanvas.screenWidth - width) / 2, y, 0);
			}
		}
	}
}
